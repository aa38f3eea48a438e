/*
 * Bundles an icon resource id, a size and the MusicIconType it shows.
 */
package com.bralefen.musicplayer.bean

data class MusicIcon(
    val iconResId: Int,
    val size: Int,
    val type: MusicIconType,
)
