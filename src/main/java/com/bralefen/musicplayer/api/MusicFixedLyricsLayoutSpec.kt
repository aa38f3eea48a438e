/*
 * Describes a lyrics area with fractional position and size; only those four values lack defaults,
 * so type, the 375.0 base width, top layout and style can be left out.
 */
package com.bralefen.musicplayer.api

data class MusicFixedLyricsLayoutSpec(
    val type: Int = 1,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val baseWidth: Double = 375.0,
    val layoutToTop: Boolean = false,
    val style: MusicFixedLyricsStyle = MusicFixedLyricsStyle()
)
