package com.bralefen.musicplayerhost

import com.bralefen.musicplayer.api.MusicCommand
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Hands the music commands of the room's RN page (RNKtv) to the live room, which reads them as its
 * MusicRuntimeProvider.musicCommandFlow. A command is kept for nobody: with no collector it is
 * dropped, and equal commands in a row are each delivered.
 */
object LivingMusicCommandCenter {

    private val commandFlow = MutableSharedFlow<MusicCommand>(extraBufferCapacity = 64)

    /** Never suspends; called from the RN bridge's thread. */
    @JvmStatic
    fun execute(command: MusicCommand) {
        commandFlow.tryEmit(command)
    }

    @JvmStatic
    fun getCommandFlow(): SharedFlow<MusicCommand> = commandFlow.asSharedFlow()
}
