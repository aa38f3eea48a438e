/*
 * Shows an activity banner feed as a banner carousel inside a staggered list cell, and passes each
 * banner exposure to the optional listener. Each bindFeed applies the staggered layout to the
 * container again and replaces the banner data with the feed's cards, converted under the
 * feed-banner ad constant.
 */
package com.bralefen.staggeredfeed.sub.audio

import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.advertmanager.AdConstant
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.banner.BannerViewHolder
import com.bralefen.feeds.banner.createBannerViewHolder
import com.bralefen.staggeredfeed.applyStaggeredLayout
import com.bralefen.staggeredfeed.toBannerItems

/**
 * 活动Banner的的ViewHolder
 */
class ActivityBannerFeedViewHolder(
    private val layout: ConstraintLayout,
    val listener: LiveFeedViewHolder.Listener?,
) : AudioFeedViewHolder<ActivityBannerFeed>(layout) {
    /**
     * Created once when the holder is constructed, so every later bind reuses this same banner
     * holder.
     */
    val bannerViewHolder =
        layout.createBannerViewHolder(object : BannerViewHolder.Exposure {
            override fun onExposure(
                item: BannerItem,
                pos: Int,
            ) {
                // When no listener was given, exposures are dropped without effect.
                listener?.onBannerExposure(item, pos)
            }
        })

    override fun bindFeed(feed: ActivityBannerFeed) {
        layout.applyStaggeredLayout()
        bannerViewHolder.setData(feed.cards.toBannerItems(AdConstant.FEED_BANNER))
    }

    companion object {
        val layoutRes: Int = R.layout.item_activity_banner_feed
    }
}
