/*
 * Immutable bundle of editor content, type label, selection, tags and examples.
 */
package com.bralefen.expansionwall.viewmodel

data class EditWallData(val content: String, val typeString: String,val selectId:Int,val tagList:List<String>,val exampleList:List<String>)
