/*
 * Logs debounced all-session updates; suspends while collecting and returns at once if the flow is
 * null.
 */
package com.bralefen.imchat.api2

suspend fun logAllWithFoldNoticeFlow() {
    with(ImSessionManager) {
        allSessionFlow?.debounceListInfo()
            ?.collect(AllWithFoldNoticeSessionCollector)
    }
}
