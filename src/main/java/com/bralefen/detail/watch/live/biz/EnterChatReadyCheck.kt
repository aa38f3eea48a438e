/*
 * Returns true only when audience data and live data are both ready.
 */
package com.bralefen.detail.watch.live.biz

private object EnterChatReadyCheck {

    suspend fun invoke(
        audienceDataIsReady: Boolean,
        liveDataIsReady: Boolean
    ): Boolean {
        return audienceDataIsReady && liveDataIsReady
    }
}
