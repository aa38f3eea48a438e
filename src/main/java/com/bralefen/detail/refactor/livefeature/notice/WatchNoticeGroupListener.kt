package com.bralefen.detail.refactor.livefeature.notice

/**
 * What the room does when the viewer taps the announcement shown in the notice bar.
 */
interface WatchNoticeGroupListener {
    fun onClickPlayNotice()
}
