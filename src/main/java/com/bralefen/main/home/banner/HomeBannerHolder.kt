package com.bralefen.main.home.banner

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the bottom banner that the pages show. A banner that has been clicked or closed is taken
 * down, so it is shown once.
 */
object HomeBannerHolder {

    private val bannerFlow = MutableStateFlow(HomeBottomBanner())

    val bottomBannerFlow: StateFlow<HomeBottomBanner> = bannerFlow.asStateFlow()

    fun onBannerClicked(banner: HomeBottomBanner) {
        takeDown(banner)
    }

    fun onBannerClosed(banner: HomeBottomBanner) {
        takeDown(banner)
    }

    private fun takeDown(banner: HomeBottomBanner) {
        bannerFlow.compareAndSet(banner, HomeBottomBanner())
    }
}
