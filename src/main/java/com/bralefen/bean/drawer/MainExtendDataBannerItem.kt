package com.bralefen.bean.drawer

//banner
data class MainExtendDataBannerItem(
    val title: String?,
    val image: String?,
    val target: String?
)
