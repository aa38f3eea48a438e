/*
 * Callback contract that delivers a list of tag strings to whoever implements it.
 */
package com.bralefen.expansionwall.fragment

interface onTagsChangeListener{
    fun onTagsChanged(tags:List<String>)
}
