package com.bralefen.imchat.api2

suspend fun logFocusFlow() {
    // debounceListInfo is declared inside ImSessionManager, so it needs the object as receiver
    with(ImSessionManager) {
        // Returns at once if there is no flow; otherwise suspends until completion or
        // cancellation.
        userSecondaryFlow?.debounceListInfo()
            ?.collect(FocusSessionCollector)
    }
}
