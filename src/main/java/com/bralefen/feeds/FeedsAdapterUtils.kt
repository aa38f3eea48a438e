/*
 * Turns feed models into list item views in three steps. First, getViewType reduces a feed's
 * numeric type to a view-type constant. Next, createView or createViewHolder builds the matching
 * Linear view for that constant and gives it the listener taken from the wrapper. Finally,
 * bindFeed pushes a feed into the holder's view. getViewType and createView share the constants,
 * so a new feed kind needs a constant, a getViewType branch and a createView branch.
 */
package com.bralefen.feeds

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.ReplayCollectionInfo
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.feeds.image.LinearImageView
import com.bralefen.feeds.live.LinearLiveView
import com.bralefen.feeds.origindelete.LinearOriginDeleteView
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.feeds.replaycollection.LinearReplayCollectionView
import com.bralefen.feeds.text.LinearTextView
import com.bralefen.feeds.video.LinearVideoView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.feeds.web.LinearWebDynamicView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.thread.ThreadUtils

object FeedsAdapterUtils {

    /**
     * Fallback for feed types that getViewType does not recognise; createView has no branch for
     * it, so such feeds get a null view.
     */
    private const val BASE_VIEW_TYPE = 7
    private const val LIVE_VIEW_TYPE = 0
    private const val IMG_VIEW_TYPE = 2
    private const val VIDEO_VIEW_TYPE = 3
    /**
     * In createView this shares the LinearOriginDeleteView class with ORIGIN_DELETE_VIEW_TYPE.
     */
    private const val REPLAY_PREPARING_VIEW_TYPE = 6
    private const val REPLAY_VIEW_TYPE = 1
    private const val ORIGIN_DELETE_VIEW_TYPE = 5
    private const val REPLAY_COLLECTION_VIEW_TYPE = 10
    private const val WEB_DYNAMIC_VIEW_TYPE = 16
    private const val TEXT_VIEW_TYPE = 15
    private const val VOICE_VIEW_TYPE = 17
    private const val VOTE_VIEW_TYPE = 13

    // Maps a feed's type to the view type understood by createView; forwards resolve to their origin
    @JvmStatic
    fun getViewType(feed: BaseFeed): Int {
        // Example: type 3 gives IMG_VIEW_TYPE 2, while an unlisted type such as 9 gives
        // BASE_VIEW_TYPE 7.
        return when (feed.type) {
            1 -> {
                LIVE_VIEW_TYPE
            }
            2 -> {
                // A type-2 feed must be a ReplayFeed or this cast throws ClassCastException; the
                // same holds for type 5 and ForwardFeed below.
                val replayFeed = feed as ReplayFeed
                if (replayFeed.isReplayPreparing()) {
                    REPLAY_PREPARING_VIEW_TYPE
                } else {
                    REPLAY_VIEW_TYPE
                }
            }
            3 -> {
                IMG_VIEW_TYPE
            }
            4 -> {
                VIDEO_VIEW_TYPE
            }
            5 -> {
                val forwardFeed = feed as ForwardFeed
                if (forwardFeed.isOriginDeleted()) {
                    ORIGIN_DELETE_VIEW_TYPE
                } else {
                    // Recursing on the origin lets a forward use its origin's view, e.g. a forward
                    // of a type-4 feed gets VIDEO_VIEW_TYPE 3; a forward of a forward recurses
                    // again.
                    getViewType(forwardFeed.origin)
                }
            }
            8 -> {
                REPLAY_COLLECTION_VIEW_TYPE
            }
            16 -> {
                VOTE_VIEW_TYPE
            }
            17 -> {
                TEXT_VIEW_TYPE
            }
            20 -> {
                WEB_DYNAMIC_VIEW_TYPE
            }
            25 -> {
                VOICE_VIEW_TYPE
            }
            else -> {
                BASE_VIEW_TYPE
            }
        }
    }

    /**
     * Binds the feed into the holder's view and returns true, or returns false when the view and
     * feed pair matches neither branch, so the caller can handle it. The branches are tried in
     * order, so the focus-interface branch wins whenever both could match.
     */
    @JvmStatic
    fun bindFeed(baseFeed: BaseFeed, holder: FeedViewHolder, position: Int, feedState: LinearFeedState?, showConfig: LinearShowConfig?): Boolean {
        val itemView = holder.itemView
        return when {
            itemView is FocusFeedUpdateInterface && baseFeed is BaseFocusFeed -> {
                (itemView as FocusFeedUpdateInterface).bindFeed(baseFeed, feedState, showConfig, position)
                true
            }
            // Needs all three at once: type 8, the collection view and a ReplayCollectionInfo
            // feed.
            baseFeed.type == 8 && itemView is LinearReplayCollectionView && baseFeed is ReplayCollectionInfo -> {
                itemView.bindFeed(baseFeed)
                true
            }
            else -> false
        }
    }

    /**
     * Returns null for BASE_VIEW_TYPE and for any int without a branch. A view gets a listener
     * only when the wrapper and that listener getter are both non-null; otherwise it is left
     * without one.
     */
    @JvmStatic
    fun createView(context: Context, parent: ViewGroup, viewType: Int, listenerWrapper: LinearFeedListenerWrapper?): View? {
        return when (viewType) {
            LIVE_VIEW_TYPE -> {
                LinearLiveView(context)
                        .apply {
                            listenerWrapper?.liveListener()?.let { setListener(it) }
                        }
            }
            IMG_VIEW_TYPE -> {
                LinearImageView(context)
                        .apply {
                            listenerWrapper?.imageListener()?.let { setListener(it) }
                        }
            }
            VIDEO_VIEW_TYPE -> {
                LinearVideoView(context)
                        .apply {
                            listenerWrapper?.videoListener()?.let { setListener(it) }
                        }
            }
            // Feeds whose origin was deleted and replays still being prepared share the same view
            // class.
            ORIGIN_DELETE_VIEW_TYPE, REPLAY_PREPARING_VIEW_TYPE -> {
                LinearOriginDeleteView(context)
                        .apply {
                            listenerWrapper?.originDeleteListener()?.let { setListener(it) }
                        }
            }
            REPLAY_COLLECTION_VIEW_TYPE -> {
                LinearReplayCollectionView(context)
                        .apply {
                            listenerWrapper?.replayCollectionListener()?.let { setListener(it) }
                        }
            }
            TEXT_VIEW_TYPE -> {
                LinearTextView(context)
                        .apply {
                            listenerWrapper?.textListener()?.let { setListener(it) }
                        }
            }
            VOICE_VIEW_TYPE -> {
                LinearVoiceView(context)
                        .apply {
                            listenerWrapper?.voiceListener()?.let { setListener(it) }
                        }
            }
            VOTE_VIEW_TYPE -> {
                LinearVoteView(context)
                        .apply {
                            listenerWrapper?.voteListener()?.let { setListener(it) }
                        }
            }
            WEB_DYNAMIC_VIEW_TYPE -> {
                LinearWebDynamicView(context)
                        .apply {
                            listenerWrapper?.webDynamicListener()?.let { setListener(it) }
                        }
            }
            REPLAY_VIEW_TYPE -> {
                LinearReplayView(context)
                        .apply {
                            listenerWrapper?.replayListener()?.let { setListener(it) }
                        }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Null whenever createView returns null, so callers must handle unsupported view types.
     */
    fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int, listenerWrapper: LinearFeedListenerWrapper?): LinearFeedsViewHolder? {
        return createView(context, parent, viewType, listenerWrapper)?.let {
            LinearFeedsViewHolder(it)
        }
    }

    class LinearFeedsViewHolder(private val view: View) : FeedViewHolder(view) {
        /**
         * Delay in milliseconds before the Lottie animation starts.
         */
        private val WORK_DELAY = 100L

        private fun playAnimation(view: LottieAnimationView) {
            view.playAnimation()
        }

        /**
         * Looks up R.id.lottie_view in the item view and, only if it is a LottieAnimationView,
         * posts playAnimation through ThreadUtils after WORK_DELAY. If the view is missing or of
         * another class, nothing happens.
         */
        fun playAnimationDelayed() {
            val view = this.view.findViewById<View>(R.id.lottie_view)
            (view as? LottieAnimationView)?.let {
                ThreadUtils.postDelayed({
                    playAnimation(it)
                },WORK_DELAY)
            }
        }
    }
}
