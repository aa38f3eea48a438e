/*
 * Shows a list's activity cards as a banner inside a staggered-feed cell. bind converts the cards,
 * with their page, into banner items for the embedded banner holder and marks the view exposed.
 * Banner exposures are forwarded to the adapter listener.
 */
package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.feeds.R
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.banner.BannerViewHolder
import com.bralefen.feeds.banner.createBannerViewHolder
import com.bralefen.main.explore.activity.ActivityView

/**
 * 列表活动横滑卡片
 */
class CardViewHolder(
    private val view: View,
    staggerListener: StaggeredAdapterListener
) : AbstractStaggeredViewHolder(view) {
    private var listener: ActivityView.Listener? = null

    /**
     * Each banner exposure reaches the adapter listener with its item and position.
     */
    private val bannerViewHolder = createBannerViewHolder(view, object : BannerViewHolder.Exposure {
        override fun onExposure(item: BannerItem, position: Int) {
            staggerListener.onExposure(item, position)
        }
    })

    /**
     * Clears the listener stored by bind.
     */
    override fun unbind() {
        listener = null
    }

    fun getBannerViewHolder(): BannerViewHolder = this.bannerViewHolder

    fun bind(cards: Cards, listener: ActivityView.Listener) {
        this.listener = listener
        val list = cards.cardList.toBannerItems(cards.page)
        bannerViewHolder.setItems(list)
        view.markExposed()
    }

    companion object {
        val layoutId = R.layout.listitem_activity_view
    }

}
