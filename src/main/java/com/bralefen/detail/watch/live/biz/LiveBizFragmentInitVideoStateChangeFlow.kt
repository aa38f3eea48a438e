/*
 * Handles buffering messages from the filtered chat stream, paired with the latest playing state,
 * by pausing playback and showing or hiding the loading view.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.combine

/**
 * 观察播放器状态
 * buffering, buffering end
 */
internal suspend fun LiveBizFragment.initVideoStateChangeFlow() {

    // combine re-emits the last chat whenever playingFlow changes, so one type 33 or 34 message
    // may be handled more than once.
    ChatTypes33And34Flow(liveBizViewModel.filteredChatFlow)
        .combine(playingFlow) { chat: BaseChat, isPlaying: Boolean ->
            Pair(chat, isPlaying)
        }.collect { (chat, isPlaying) ->
            when (chat.type) {
                // 开始缓冲
                33 -> {
                    // Buffering start pauses playback and clears the tip only while isPlaying is
                    // false.
                    if (!isPlaying) {
                        pausePlayback()
                        loadingView?.setTipText("")
                        loadingView?.showLoading()
                    }
                }

                // 缓冲结束
                34 -> {
                    checkResumePlay()
                    // Buffering end hides the loading view whatever the playing state.
                    loadingView?.hideLoading()
                }

                else -> {}
            }
        }
}
