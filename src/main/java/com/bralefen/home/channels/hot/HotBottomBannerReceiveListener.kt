package com.bralefen.home.channels.hot

/**
 * Told when the bottom banner changes (show it) or is received as gone (hide it).
 */
interface HotBottomBannerReceiveListener {
    fun onBottomBannerChanged(bannerBean: HotBottomBannerBean)

    fun onBottomBannerReceived(bannerBean: HotBottomBannerBean)
}
