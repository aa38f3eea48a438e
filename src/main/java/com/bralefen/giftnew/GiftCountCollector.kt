/*
 * Sets the gift view's type from each positive count; null or non-positive counts are ignored.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectGiftCount() {
    viewModel.countState.collectLatest { count ->
        if (count != null && count > 0) { // 检查是否大于0
            giftView?.setGiftViewType(count)
        }
    }
}
