package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector

/**
 * 持有 fragment 引用：写 `hostSide`、调用 `viewModel`。
 */
class LocalMuteFlowCollector(
    private val fragment: MultiLinkMicFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(isMute: Boolean): Unit = fragment.run {
        StringBuilder().append("getLocalMute()    ::    isMute = ").append(isMute)
        // hostSide keeps the mute flag itself, and the view model mutes the local audio by it.
        hostSide = isMute
        viewModel.applyLocalAudioMuteState(isMute)
    }
}
