package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectGiftCount() {
    viewModelOf.giftCountFlow().collectLatest { count ->
        if (count > 0) { // 检查是否大于0
            giftView?.setGiftViewType(count)
        }
    }
}
