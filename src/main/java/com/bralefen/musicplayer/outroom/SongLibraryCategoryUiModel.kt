/*
 * A selectable category with its display name, category value and whether it is the default.
 */
package com.bralefen.musicplayer.outroom

data class SongLibraryCategoryUiModel(
    val name: String,
    val category: String,
    val isDefault: Boolean
)
