/*
 * Ignores the emitted flag and rereads the view model's host, zhubo and playing-as-me values,
 * notifying the listener only when the user is host or zhubo.
 */
package com.bralefen.musicplayer.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class IdentityCollector(private val fragment: MusicFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isHost = fragment.viewModel.isHostRole.value
        val isZhubo = fragment.viewModel.isZhubo.value
        val isPlayingAsMe = fragment.viewModel.isPlayingAsMe.value
        if (isHost || isZhubo) {
            fragment.listener?.onChangeOfIdentity(isHost, isPlayingAsMe)
        }
    }
}
