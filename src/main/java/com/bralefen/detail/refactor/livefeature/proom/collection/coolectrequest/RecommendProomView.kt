// Written for the build: the first commit lacks it. The feed row that recommends party rooms
// (a RecommendFollowFeed whose recommends are rooms): shown as the recommend-follow row does.
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import android.content.Context
import android.widget.FrameLayout
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.main.feed.linear.RecommendFollowView

class RecommendProomView(context: Context) : FrameLayout(context) {
    private val rooms = RecommendFollowView(context).also { addView(it) }

    fun setListener(listener: RecommendFollowView.Listener?) {
        rooms.setListener(listener)
    }

    fun bindFeed(feed: RecommendFollowFeed, position: Int) {
        rooms.bindFeed(feed, position)
    }
}
