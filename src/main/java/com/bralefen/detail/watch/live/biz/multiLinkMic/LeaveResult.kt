/*
 * On leaving, stops link publishing, then rendering, then resets RTC state.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

internal suspend fun MultiLinkMicModel.leaveResult() {
    stopLinkPublish()
    stopRender()
    resetRtcState()
}
