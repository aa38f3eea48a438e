/*
 * Logs debounced userQuaternaryFlow updates with the strange collector; returns at once if that
 * flow is null.
 */
package com.bralefen.imchat.api2

suspend fun logStrangeFlow() {
    with(ImSessionManager) {
        userQuaternaryFlow?.debounceListInfo()
            ?.collect(StrangeSessionCollector)
    }
}
