/*
 * Turns a position action into a concrete target, reading the saved position only for
 * RESTORE_SAVED.
 */
@file:JvmName("MusicWidgetPositionSessionKt")

package com.bralefen.musicplayer.view

internal fun MusicWidgetPositionAction.resolveTarget(
    readPosition: () -> MusicWidgetPosition?
): MusicWidgetPositionTarget? {
    return when (this) {
        MusicWidgetPositionAction.NONE -> null
        MusicWidgetPositionAction.RESET_TO_DEFAULT -> MusicWidgetPositionTarget.Default
        MusicWidgetPositionAction.RESTORE_SAVED -> {
            // A read that is missing or throws falls back to Default.
            runCatching(readPosition).getOrNull()
                ?.let(MusicWidgetPositionTarget::Saved)
                ?: MusicWidgetPositionTarget.Default
        }
    }
}
