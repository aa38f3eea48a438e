/*
 * One shared, never-checked item that stands for the add tile.
 */
package com.bralefen.live.newlivecover

object CoverPlusHolder : CoverItem(false, false)
