package com.bralefen.virtuallive.manager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The link mode (video, audio, virtual image...) this user's mic link in a room runs in, with the
 * room and link it belongs to; reset when the link ends. (Written from another list with what the
 * link managers need.)
 */
object VirtualLiveModeStateManager {

    data class ModeState(val mode: String?, val roomId: String?, val linkId: String?)

    private val state = MutableStateFlow<ModeState?>(null)

    /** The current link's mode, or null while no link is on. */
    val modeState: StateFlow<ModeState?> = state.asStateFlow()

    @JvmStatic
    fun updateMode(mode: String?, roomId: String?, linkId: String?) {
        state.value = ModeState(mode, roomId, linkId)
    }

    @JvmStatic
    fun reset() {
        state.value = null
    }
}
