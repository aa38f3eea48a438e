/*
 * Tells the caller what to do with the widget position after a role change or a touch.
 */
package com.bralefen.musicplayer.view

internal enum class MusicWidgetPositionAction {
    NONE,
    RESET_TO_DEFAULT,
    RESTORE_SAVED
}
