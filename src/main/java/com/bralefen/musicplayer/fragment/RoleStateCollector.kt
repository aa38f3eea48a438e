/*
 * Routes each room role change. Once the widget's initial display has been shown, the position
 * session's action for the role is requested. Before that, a new role recomputes the initial
 * display state, and that state is then applied.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.view.MusicWidgetInitialDisplayState

import kotlinx.coroutines.flow.FlowCollector

internal class RoleStateCollector(private val fragment: MusicFragment) : FlowCollector<MusicRoomRoleState> {
    override suspend fun emit(value: MusicRoomRoleState) {
        val sameRole = value == fragment.musicWidgetInitialDisplayRoleState
        // The session is told of every role change, even when the returned action goes unused
        // below.
        val action = fragment.musicWidgetPositionSession.onRoleChanged(value)
        if (fragment.musicWidgetInitialDisplayState == MusicWidgetInitialDisplayState.Displayed) {
            fragment.requestMusicWidgetPositionAction(action)
            return
        }
        if (!sameRole) {
            fragment.musicWidgetInitialDisplayRoleState = value
            fragment.musicWidgetInitialDisplayState = fragment.resolveMusicWidgetInitialDisplay(value)
        }
        fragment.applyMusicWidgetInitialDisplayState()
    }
}
