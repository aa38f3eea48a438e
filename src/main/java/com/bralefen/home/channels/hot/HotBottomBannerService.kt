package com.bralefen.home.channels.hot

/**
 * The hot channel's bottom banner: listeners register here, a check asks for the current banner,
 * and a banner the user tapped or closed is reported as dismissed.
 */
interface HotBottomBannerService {
    fun addBottomBannerListener(listener: HotBottomBannerReceiveListener)

    fun removeBottomBannerListener(listener: HotBottomBannerReceiveListener)

    fun checkBottomBanner(force: Boolean)

    fun onBannerDismissed(bannerBean: HotBottomBannerBean)
}
