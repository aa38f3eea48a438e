package com.bralefen.detail.watch.live.biz.bottom

/**
 * 礼物面板 show / hide 接口
 */
interface GiftPanelShowHelper {
    /**
     * Opens the gift panel; hideGiftPanel is its counterpart.
     */
    fun showGiftPanel()
    fun hideGiftPanel()
}
