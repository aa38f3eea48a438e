/*
 * Logs debounced notice-session updates; suspends while collecting and returns at once if the flow
 * is null.
 */
package com.bralefen.imchat.api2

suspend fun logNoticeFlow() {
    with(ImSessionManager) {
        noticeSessionFlow?.debounceListInfo()
            ?.collect(NoticeSessionCollector)
    }
}
