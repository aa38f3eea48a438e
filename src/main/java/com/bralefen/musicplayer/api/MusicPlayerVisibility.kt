/*
 * Three-state visibility: explicitly hidden, explicitly visible, or left unspecified.
 */
package com.bralefen.musicplayer.api

enum class MusicPlayerVisibility {
    EXPLICIT_HIDDEN,
    EXPLICIT_VISIBLE,
    UNSPECIFIED
}
