/*
 * Binds a PK list hot item's feed into the PkFeedItemView this holder wraps; Listener declares the
 * click callback for such feeds.
 */
package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.bean.feed.PKListLiveFeed
import com.bralefen.home.channels.hot.pk.PkFeedItemView

class PKViewHolder(private val feedView: PkFeedItemView) :
    HotViewPlayVideoHolder(feedView) {

    override fun bindItem(position: Int, item: HotItem) {
        // Items of any other type leave the view untouched.
        if (item !is PKItemList) return
        feedView.bindFeed(item.feed)
    }

    interface Listener {
        fun onPkFeedClick(view: View, pkListLiveFeed: PKListLiveFeed?, position: Int)
    }

}
