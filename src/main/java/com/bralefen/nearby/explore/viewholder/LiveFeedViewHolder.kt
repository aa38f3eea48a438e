/*
 * Shows two live feeds side by side under a title, with the primary feed on the left and the
 * secondary feed on the right, each in a NearbyLikeExploreLiveView. Binding, player-pool and
 * playback calls are forwarded to both views, and isPlaying is true if either view plays. Taps are
 * wired to the Listener in init: each side reports its own feed, the feed on the other side, and a
 * flag saying which side was tapped. canAutoPlay always returns false.
 */
package com.bralefen.nearby.explore.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.util.Pools
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.AutoPlayVh
import com.bralefen.nearby.explore.NearbyLikeExplore
import com.bralefen.nearby.explore.view.NearbyLikeExploreLiveView
import com.bralefen.nearby.live.R
import com.bralefen.play.BralefenPlayView

class LiveFeedViewHolder(view: View, val listener: Listener) :
    NearbyLikeExploreViewHolder(view), AutoPlayVh, NearbyLiveFeedHolder {
    private val titleView: TextView = view.findViewById(R.id.s0)

    private var leftLiveView: NearbyLikeExploreLiveView = view.findViewById(R.id.P)
    private var rightLiveView: NearbyLikeExploreLiveView = view.findViewById(R.id.Q)

    private var liveFeeds: NearbyLikeExplore.LiveFeeds? = null

    /**
     * Stores the feeds and refreshes both sides. The action buttons show only while the listener
     * reports auto-play as enabled, and stopAutoPlay hides them again.
     */
    override fun bindFeeds(feeds: NearbyLikeExplore.LiveFeeds) {
        liveFeeds = feeds
        titleView.text = feeds.nearby_like_title
        leftLiveView.bindLiveFeed(feeds.primaryFeed)
        rightLiveView.bindLiveFeed(feeds.secondaryFeed)
        leftLiveView.setActionVisible(listener.isAutoPlayEnabled())
        rightLiveView.setActionVisible(listener.isAutoPlayEnabled())
    }

    /**
     * Each recycle method hands the pool to the attachPlayView of one side only.
     */
    override fun recycleLeftPlayer(pool: Pools.Pool<BralefenPlayView>) {
        leftLiveView.attachPlayView(pool)
    }

    override fun recycleRightPlayer(pool: Pools.Pool<BralefenPlayView>) {
        rightLiveView.attachPlayView(pool)
    }

    override fun attachPlayView(pool: Pools.Pool<BralefenPlayView>) {
        leftLiveView.attachPlayView(pool)
        rightLiveView.attachPlayView(pool)
    }

    /**
     * Both sides receive the same pool and the same onPlayStop callback.
     */
    override fun startPlayback(
        pool: Pools.Pool<BralefenPlayView>,
        onPlayStop: () -> Unit
    ) {
        leftLiveView.startPlayback(pool, onPlayStop = onPlayStop)
        rightLiveView.startPlayback(pool, onPlayStop = onPlayStop)
    }

    override fun isPlaying(): Boolean {
        return leftLiveView.isPlaying() || rightLiveView.isPlaying()
    }


    override fun stopAutoPlay() {
        leftLiveView.setActionVisible(false)
        rightLiveView.setActionVisible(false)
    }

    override fun canAutoPlay(): Boolean {
        return false
    }

    /**
     * The left view is given false for its action icon and the right view true. Each listener
     * reads the opposite view's feed when the tap happens, not when the listener is created, so
     * the feed it reports follows the latest bindFeeds.
     */
    init {
        leftLiveView.updateActionIcon(false)
        leftLiveView.setLiveViewListener(object : NearbyLikeExploreLiveView.LiveViewListener {
            override fun onActionClick(model: LiveFeed?) {
                listener.onLiveFeedPlay(model, rightLiveView.getLiveFeed(), false)
            }

            override fun onCardClick(model: LiveFeed?) {
                listener.onLiveFeedClick(model, false)
            }
        })

        rightLiveView.updateActionIcon(true)
        rightLiveView.setLiveViewListener(object : NearbyLikeExploreLiveView.LiveViewListener {
            override fun onActionClick(model: LiveFeed?) {
                listener.onLiveFeedPlay(model, leftLiveView.getLiveFeed(), true)
            }

            override fun onCardClick(model: LiveFeed?) {
                listener.onLiveFeedClick(model, true)
            }
        })
    }


    companion object {
        fun create(parent: ViewGroup, listener: Listener): LiveFeedViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.nearby_like_live_feeds, parent, false)
            return LiveFeedViewHolder(view, listener)
        }
    }

    /**
     * rightSide is false for taps on the left view and true for taps on the right view.
     */
    interface Listener {
        fun isAutoPlayEnabled(): Boolean

        /**
         *
         * @param myLiveFeed 自己要播放的直播
         * @param otherLiveFeed 另外一个直播
         */
        fun onLiveFeedPlay(
            myLiveFeed: LiveFeed?,
            otherLiveFeed: LiveFeed?,
            rightSide: Boolean
        )

        fun onLiveFeedClick(model: LiveFeed?, rightSide: Boolean)
    }
}
