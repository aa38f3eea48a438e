package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.combine

/**
 * 观察播放器状态
 * buffering, buffering end
 */
private suspend fun LiveBizFragment.initVideoStateChangeFlow() {

    // Through combine, an isPlaying change re-delivers the last state, so a stale type 33 can show
    // loading again.
    liveViewModel.playerStateFlow()
        .combine(playWidgetListener().isPlaying()) { chat: BaseChat, isPlaying: Boolean ->
            Pair(chat, isPlaying)
        }.collect { (chat, isPlaying) ->
            when (chat.type) {
                // 开始缓冲
                33 -> {
                    if (!isPlaying) {
                        playWidgetListener().setPause(true)
                        loadingView?.setTipText("")
                        loadingView?.showLoading()
                    }
                }

                // 缓冲结束
                34 -> {
                    // Resumes whatever isPlaying is.
                    playWidgetListener().setPause(false)
                    loadingView?.hideLoading()
                }

                else -> {}
            }
        }
}
