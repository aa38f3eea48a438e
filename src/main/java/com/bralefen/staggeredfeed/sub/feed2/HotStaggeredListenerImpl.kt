/*
 * Routes taps and exposure callbacks from hot-feed list items to navigation and event reporting.
 * Most open paths work the same way. They build a listener from InjectHelper's factory on each
 * call, look up the tapped feed in feedHelper by adapter position, and, for carousel-style cards,
 * pick the entry for the tapped side. They then pass the shared channel arguments to openFeed.
 * Short-video preview taps go through ShortVideoPreviewClickRouter and a
 * ShortVideoPreviewNavigationGuard that this instance owns. The host must call resetPreviewGuard,
 * or deferPreviewGuardReset followed by applyPreviewGuardReset, before another detail can open.
 * Banner and carousel exposures and card clicks are skipped while isShow returns false.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.app.Activity
import android.content.Context
import com.engine.logfile.logMessage
import com.bralefen.bean.exposureIfNeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PkFeed2024
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.bean.feed.VoiceRoomFeed2026
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.channels.hot.HotCarouselList
import com.bralefen.home.channels.hot.HotFeedComposeViewHolder
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotPartyRoom
import com.bralefen.home.channels.hot.HotVoiceRoomFeed2026ViewHolder
import com.bralefen.home.channels.hot.LahuoBigFeedManager
import com.bralefen.home.channels.hot.PkFeed2004ViewHolder
import com.bralefen.home.channels.hot.ShortVideoPreviewClickSnapshot
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils

/**
 * Handles click / exposure interactions from the hot feed list items
 */
open class HotStaggeredListenerImpl(
    private val firstButtonName: String,
    private val feedCategory: FeedCategory,
    private val categoryPosition: Int,
    private val feedHelper: FeedsHelper,
    private val tag: String,
    private val from: String,
    private val isShow: () -> Boolean,
    private val context: Context,
    private val currentParams: () -> HotFeedParams?,
    private val onLiveCloseClick: (Int) -> Unit
) : HotStaggeredAdapter.Listener, HotFeedComposeViewHolder.PreviewClickListener {
    // Prevents the short video detail from being opened more than once at a time.
    private val navigationGuard = ShortVideoPreviewNavigationGuard()

    /**
     * Open the selected voice room
     */
    override fun onItemClick(
        clickPosition: HotVoiceRoomFeed2026ViewHolder.ClickPosition,
        adapterPosition: Int
    ) {
        // When no listener factory is installed, the click is dropped without any feedback, as in
        // every handler here that opens something.
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        val carouselIndex = voiceRoomClickIndex(clickPosition)
        // A null feed, or any feed type other than VoiceRoomFeed2026 at that position, ends the
        // click with no action.
        when (val feed = feedHelper.getFeed(adapterPosition)) {
            is VoiceRoomFeed2026 -> {
                // Pick the clicked side; nothing is opened when that side is missing.
                val voiceRoomItem = feed.carousel_feeds?.getOrNull(carouselIndex) ?: return
                // The list passed is flattened, so feeds [A, VoiceRoom(x, y)] reach openFeed as
                // [A, x, y], and the opened entry x or y appears in that list as its own item.
                listener.openFeed(
                    firstButtonName,
                    feedCategory,
                    categoryPosition,
                    feedHelper.getFeeds().flattenCarouselFeeds(),
                    voiceRoomItem,
                    tag,
                    from,
                    0,
                    context
                )
            }

            else -> return
        }
    }

    /**
     * Open the selected PK participant detail
     */
    override fun onItemClick2(
        clickPosition: PkFeed2004ViewHolder.ClickPosition,
        adapterPosition: Int
    ) {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        // Nothing opens when the feed is missing, is not a PkFeed2024, or has a carousel shorter
        // than the tapped index; a RIGHT tap needs at least two entries.
        val pkItem = (feedHelper.getFeed(adapterPosition) as? PkFeed2024)
            ?.carousel_feeds
            ?.getOrNull(clickPosition.pkClickIndex())
            ?: return
        listener.openFeed(
            firstButtonName,
            feedCategory,
            categoryPosition,
            feedHelper.getFeeds().flattenCarouselFeeds(),
            pkItem,
            tag,
            from,
            0,
            context
        )
    }

    /**
     * Maps the tapped half of a voice room card to its carousel index; because the when is
     * exhaustive, a new enum value will not compile until it is mapped here.
     */
    private fun voiceRoomClickIndex(
        clickPosition: HotVoiceRoomFeed2026ViewHolder.ClickPosition
    ): Int = when (clickPosition) {
        HotVoiceRoomFeed2026ViewHolder.ClickPosition.LEFT -> 0
        HotVoiceRoomFeed2026ViewHolder.ClickPosition.RIGHT -> 1
    }

    /**
     * Gives PK cards the same mapping, LEFT to 0 and RIGHT to 1; as a member extension it can only
     * be called with this class in scope.
     */
    fun PkFeed2004ViewHolder.ClickPosition.pkClickIndex(): Int = when (this) {
        PkFeed2004ViewHolder.ClickPosition.LEFT -> 0
        PkFeed2004ViewHolder.ClickPosition.RIGHT -> 1
    }

    override fun onCloseClick() {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        listener.close()
    }

    override fun onRoomClick(partyRoom: HotPartyRoom, position: Int) {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        // Opens whatever feed sits at position, and passes the adapter list as is, without
        // flattening it as the voice room and PK paths do.
        val feed = feedHelper.getFeed(position) ?: return
        listener.openFeed(
            firstButtonName,
            feedCategory,
            categoryPosition,
            feedHelper.getFeeds(),
            feed,
            tag,
            from,
            0,
            context
        )
    }

    override fun onCarouselClick(data: HotCarouselList, index: Int) {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        // An index outside the carousel, or a null carousel, ends the click; the surrounding list
        // passed on is the unflattened adapter list.
        val video = data.feed.carouselFeeds?.getOrNull(index) ?: return
        listener.openFeed(
            firstButtonName,
            feedCategory,
            categoryPosition,
            feedHelper.getFeeds(),
            video,
            tag,
            from,
            0,
            context
        )
    }

    override fun onItemExposed(position: Int) {
        val feed = feedHelper.getFeed(position) ?: return
        FinderEventsManager.reportLiveCloseClick(feed.relateid, feed.authorId)
        LahuoBigFeedManager.setPending(false)
        onLiveCloseClick(position)
    }

    override fun onCarouselExposed(data: HotCarouselList, index: Int) {
        if (!isShow()) return
        // Only live entries are exposed, and only while the list is shown; other entry types and
        // out-of-range indexes are ignored.
        val feed = data.feed.carouselFeeds.getOrNull(index) as? LiveFeed ?: return
        feed.exposureIfNeed()
    }

    override fun onPlayStateChanged(
        hotFeedGrid: HotFeedGrid,
        position: Int,
        isPlaying: Boolean
    ) {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        val feed = feedHelper.getFeed(position) ?: return
        feed.isPlaying = isPlaying
        listener.openFeed(
            firstButtonName,
            feedCategory,
            categoryPosition,
            feedHelper.getFeeds(),
            feed,
            tag,
            from,
            0,
            context,
            params = HotFeedParams(
                feedCategory.requestTag,
                feedCategory.type.orEmpty()
            )
        )
    }

    override fun onPreviewClick(
        hotFeedGrid: HotFeedGrid,
        position: Int,
        clickSnapshot: ShortVideoPreviewClickSnapshot
    ) {
        // While a detail opened from a preview is still marked open, every preview tap is ignored,
        // including taps that would open the live room.
        if (navigationGuard.isDetailOpen()) return

        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        // Preview taps are handled only for LiveFeed items.
        val liveFeed = feedHelper.getFeed(position) as? LiveFeed ?: return
        // Two references are taken: the video the grid cell was bound with and the video the feed
        // at this position holds now. The router opens the detail only when both are the same
        // instance as the clicked one, so a recycled cell or a replaced feed cannot open the wrong
        // video.
        val boundVideo = hotFeedGrid.shortVideoPreviewContent?.video
        val currentFeedVideo = liveFeed.shortVideoPreviewContent?.video

        ShortVideoPreviewClickRouter.route(
            clickSnapshot = clickSnapshot,
            boundVideo = boundVideo,
            currentFeedVideo = currentFeedVideo,
            openShortVideoDetail = { video ->
                tryOpenShortVideoDetail(listener, video)
            },
            openLiveRoom = { isPlaying ->
                openLiveRoomFromFeed(liveFeed, listener, isPlaying)
            }
        )
    }

    private fun tryOpenShortVideoDetail(
        listener: StaggeredFeedPresenter.Listener,
        video: VideoFeed
    ): Boolean {
        // runGuarded marks the detail open before navigating and clears the mark if
        // openVideoDetail returns false or throws, so only an accepted navigation keeps later taps
        // blocked.
        val accepted = navigationGuard.runGuarded {
            openDetailFromFeed(listener, video)
        }
        // A rejected navigation is only logged; the guard has already been cleared, so the next
        // tap can try again.
        if (!accepted) {
            logMessage(
                "ShortVideoPreview",
                "Detail navigation was not accepted; videoId=${video.relateid}, channel=$tag, from=$from"
            )
        }
        return accepted
    }

    private fun openDetailFromFeed(
        listener: StaggeredFeedPresenter.Listener,
        video: VideoFeed
    ): Boolean {
        // Opens the detail with a one-item list holding just this video.
        return listener.openVideoDetail(
            context,
            video,
            tag,
            "",
            listOf(video),
            from,
            false
        )
    }

    private fun openLiveRoomFromFeed(
        feed: LiveFeed,
        listener: StaggeredFeedPresenter.Listener,
        isPlaying: Boolean
    ) {
        // Stores the playing state taken from the snapshot on the feed before openFeed receives
        // it; params carry the category request tag and type, with a null type sent as an empty
        // string.
        feed.isPlaying = isPlaying
        listener.openFeed(
            firstButtonName,
            feedCategory,
            categoryPosition,
            feedHelper.getFeeds(),
            feed,
            tag,
            from,
            0,
            context,
            params = HotFeedParams(
                feedCategory.requestTag,
                feedCategory.type.orEmpty()
            )
        )
    }

    /**
     * Clears both guard flags at once, letting the next preview tap through.
     */
    fun resetPreviewGuard() {
        navigationGuard.resetGuard()
    }

    /**
     * Requests a later reset, but only while a detail is marked open; it takes effect only once
     * applyPreviewGuardReset runs.
     */
    fun deferPreviewGuardReset() {
        navigationGuard.deferReset()
    }

    /**
     * Completes a reset requested by deferPreviewGuardReset and does nothing without one.
     */
    fun applyPreviewGuardReset() {
        navigationGuard.applyDeferredReset()
    }

    override fun onBannerExposed(item: BannerItem, position: Int) {
        if (isShow()) {
            item.exposureIfNeed(position)
        }
    }

    override fun onSchemaClick(url: String) {
        JumpUtils.H5Inner.url(url).start(context)
    }

    override fun onCardClick(target: String, position: String) {
        // Blank targets, and clicks while the list is hidden, are dropped before the card click is
        // reported.
        if (target.isBlank() || !isShow()) return
        FinderEventsManager.reportCardClick(position)
        JumpUtils.H5Inner.url(target).start(context)
    }

    override fun onWallClick() {
        val listener = InjectHelper.listenerFactory?.createListener(context) ?: return
        listener.openWall()
    }

    override fun onTeamClick(url: String, isGame: Boolean) {
        // Game links require login, but a logged-out user is sent to login only when context is an
        // Activity; with any other context the URL opens anyway.
        if (isGame) {
            if (!UserUtilsLite.isLoggedIn()) {
                val activity = context
                if (activity is Activity) {
                    JumpActivityUtils.jumpToLogin(activity)
                    return
                }
            }
            JumpUtils.H5Inner.url(url).start(context)
        } else {
            JumpUtils.H5Inner.url(url).start(context)
        }
    }
}
