/*
 * Exposes a StateFlow of LiveBizViewModel.GiftPagState for readers of the current value.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.StateFlow

interface GiftAndPagPlayStateListener {
    fun getGiftPagState(): StateFlow<LiveBizViewModel.GiftPagState>
}
