/*
 * Shows an ActivityBannerFeed as a full-width row holding a banner carousel. bind stretches the
 * row across the staggered grid, sets vertical padding from the position and hands the converted
 * cards to the banner holder, whose exposure callbacks are forwarded to the listener.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.advertmanager.AdConstant
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.banner.BannerViewHolder
import com.bralefen.feeds.banner.bannerViewHolder
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.staggeredfeed.toBannerItems
import com.bralefen.utils.DisplayUtils

class ActivityBannerFeedViewHolder(
    view: ConstraintLayout, val listener: LiveFeedViewHolder.Listener?
) : PartyRoomViewHolder<ActivityBannerFeed>(view) {
    companion object {
        val layoutId = R.layout.item_activity_banner_feed
    }

    private val rootView = view

    /**
     * Built once per holder; exposure events go to the optional listener and are dropped when it
     * is null.
     */
    private val bannerHolder  = bannerViewHolder(view, object : BannerViewHolder.Exposure {
        override fun onExposure(item: BannerItem, position: Int) {
            listener?.onBannerExposure(item, position)
        }
    })
    fun bind(item: ActivityBannerFeed, position: Int) {
        setFullSpan(rootView)
        // The value is converted from dp when bind runs; e.g. position 0 gets padding (0, 0, 0,
        // 3dp) and position 5 gets (0, 3dp, 0, 3dp).
        val topPadding = DisplayUtils.dpToPx(3f)
        // The first banner gets no top padding
        if (position != 0) {
            rootView.setPadding(0, topPadding, 0, topPadding)
        } else {
            rootView.setPadding(0, 0, 0, topPadding)
        }
        val list = item.cards.toBannerItems(AdConstant.PARTY_ROOM_BANNER)
        bannerHolder.setData(list)
    }
}
