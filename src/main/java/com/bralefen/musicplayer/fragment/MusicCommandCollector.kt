/*
 * Forwards every command emitted by the collected flow to the fragment's handleMusicCommand, in
 * emission order.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicCommand

import kotlinx.coroutines.flow.FlowCollector

internal class MusicCommandCollector(private val fragment: MusicFragment) : FlowCollector<MusicCommand> {
    override suspend fun emit(command: MusicCommand) {
        fragment.handleMusicCommand(command)
    }
}
