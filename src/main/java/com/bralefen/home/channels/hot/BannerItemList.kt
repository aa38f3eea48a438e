/*
 * A HotItem carrying an optional title and a list of CardInfo banners.
 */
package com.bralefen.home.channels.hot

import com.bralefen.main.home.bean.CardInfo

data class BannerItemList(val title: String?, val banners: List<CardInfo>) : HotItem()
