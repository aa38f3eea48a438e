package com.bralefen.feeds.banner

/**
 * What an image banner is made of: its picture and link, its ad parameter, its title, a tag, and
 * where it is shown (first and second source, for the reports).
 */
data class BaseBannerInfo(
    val image: String,
    val target: String,
    val adParam: String,
    val title: String,
    val tag: String,
    val firstSource: String?,
    val secondSource: String?,
)

/** A banner page of one picture, made from its [info]. */
class BannerItemImage(val info: BaseBannerInfo) : BannerItem() {
    init {
        name = info.title
        image = info.image
        target = info.target
        firstSource = info.firstSource
        secondSource = info.secondSource
    }
}
