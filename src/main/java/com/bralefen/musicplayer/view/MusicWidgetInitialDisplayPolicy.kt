/*
 * Picks the widget's first display state: wait while the role is unresolved, show the default for
 * non-audience roles, and restore a saved position only for the audience.
 */
package com.bralefen.musicplayer.view

import com.bralefen.musicplayer.api.MusicRoomRoleState

internal object MusicWidgetInitialDisplayPolicy {
    fun resolve(
        roleState: MusicRoomRoleState,
        readPosition: () -> MusicWidgetPosition?
    ): MusicWidgetInitialDisplayState {
        if (!roleState.isRoleResolved) {
            return MusicWidgetInitialDisplayState.WaitingForRole
        }
        if (!roleState.isAudience) {
            return MusicWidgetInitialDisplayState.ShowDefault
        }
        // A reader that throws or returns null falls back to ShowDefault.
        return runCatching(readPosition).getOrNull()
            ?.let(MusicWidgetInitialDisplayState::Restore)
            ?: MusicWidgetInitialDisplayState.ShowDefault
    }
}
