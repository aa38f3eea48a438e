/*
 * Shows chat-room feeds in a RecyclerView whose layout manager and wrapped staggered adapter both
 * take their items from one shared list state. Callers push feeds through submitFeeds, and the
 * adapter is refreshed with the state's hot items only when the state reports a change. Play-state
 * and room-click callbacks look up the live feed at the given position, mark it, report an action
 * and pass it with the full live-feed list to the handler from setOnFeedClick. Exposure callbacks
 * remove the item from the state and refresh, and the span count is recomputed at construction, on
 * attach and on configuration change.
 */
package com.bralefen.game.adapter

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.channels.hot.HotCarouselList
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotPartyRoom
import com.bralefen.home.channels.hot.HotVoiceRoomFeed2026ViewHolder
import com.bralefen.home.channels.hot.PkFeed2004ViewHolder
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.staggeredfeed.sub.feed2.HotStaggeredAdapter
import kotlin.math.roundToInt

/**
 * smallScale goes to both the layout manager and the adapter so they scale party-room cards the
 * same way; the default is 0.76.
 */
class GameChatRoomRecyclerView(
    context: Context,
    smallScale: Float = 0.76F,
) : RecyclerView(context), HotStaggeredAdapter.Listener {

    init {
        // Init blocks and property initializers run in declaration order, so this check rejects
        // NaN, infinities, zero and negatives before the layout manager or adapter is built with
        // the value.
        require(smallScale.isFinite() && smallScale > 0F) {
            "smallScale must be finite and greater than zero"
        }
    }

    /**
     * The layout manager reads items through the lambda below rather than a copy, so each layout
     * pass sees whatever the state holds at that moment.
     */
    private val listState = GameChatRoomListState()
    /**
     * Until setOnFeedClick is called, feed clicks are dropped by this empty handler.
     */
    private var onFeedClick: (feed: LiveFeed, feeds: List<LiveFeed>) -> Unit =
        { feed, feeds -> }

    /**
     * The half-spacing dimension is doubled and rounded to whole pixels, for example 5.25 becomes
     * 10.5 and then 11. The same value sets the layout gap and the item decoration.
     */
    private val itemSpacing = (resources.getDimension(R.dimen.feed_item_half_spacing) * 2).roundToInt()
    private val layoutManager = ChatRoomLayoutManager(
        context = context,
        horizontalGap = itemSpacing,
        cardWidthReduction = 0,
        partyRoomSmallScale = smallScale,
    ) { listState.getHotItems() }
    /**
     * The inner adapter's listener is this view, so its click and exposure callbacks arrive in the
     * overrides below.
     */
    private val adapter = GameChatRoomAdapter(
        HotStaggeredAdapter(
            loadingClickListener = { _, _, _, _ -> },
            context = context,
            listener = this,
            viewAppearListener = object : ViewAppearListener {
                override fun onViewAppear(position: Int) {
                }

                override fun onViewDisappear(position: Int) {
                }

            },
            isSmallPartyRoom = true,
            partyRoomSmallScale = smallScale
        )
    )

    /**
     * This runs after the properties above exist, so the layout manager and adapter are ready to
     * attach.
     */
    init {
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        )
        setLayoutManager(layoutManager)
        setNestedScrollingEnabled(false)
        setAdapter(adapter)
        addItemDecoration(ChatRoomSpacing(context, itemSpacing))
        // Sets the first span count from the current configuration; the attach and configuration
        // hooks refresh it later.
        layoutManager.updateSpanCount(resources.configuration)
    }

    fun setOnFeedClick(listener: ((LiveFeed, List<LiveFeed>) -> Unit)) {
        onFeedClick = listener
    }

    /**
     * setFeeds returns whether the content changed, so resubmitting an unchanged list does not
     * update the adapter.
     */
    fun submitFeeds(feeds: List<BaseFeed>) {
        if (listState.setFeeds(feeds)) {
            adapter.updateItems(listState.getHotItems())
        }
    }

    /**
     * Called when the host releases the view. It detaches the adapter and swaps in a no-op handler
     * so the caller's lambda is no longer held.
     */
    fun reset() {
        setAdapter(null)
        onFeedClick = { _, _ -> }
    }

    override fun onPlayStateChanged(
        hotFeedGrid: HotFeedGrid,
        position: Int,
        isPlaying: Boolean
    ) {
        notifySlide(position)
    }

    override fun onRoomClick(partyRoom: HotPartyRoom, position: Int) {
        notifySlide(position)
    }

    /**
     * The adapter is refreshed only when the state actually removed an item at that position.
     */
    override fun onItemExposed(position: Int) {
        if (listState.removeItemAt(position)) {
            adapter.updateItems(listState.getHotItems())
        }
    }

    /**
     * When the position has no live feed the call does nothing. Otherwise the feed is marked not
     * playing and given its list position before being reported and handed over.
     */
    private fun notifySlide(position: Int) {
        listState.getLiveFeed(position)?.apply {
            isPlaying = false
            positionInList = position
            FinderEventsManager.reportAction("滑动")
            onFeedClick.invoke(this, listState.getLiveFeeds())
        }
    }

    /**
     * The remaining listener callbacks are intentionally empty.
     */
    override fun onWallClick() {
    }

    override fun onBannerExposed(item: BannerItem, position: Int) {
    }

    override fun onCarouselClick(data: HotCarouselList, index: Int) {
    }

    override fun onCarouselExposed(data: HotCarouselList, index: Int) {
    }

    override fun onItemClick(
        clickPosition: HotVoiceRoomFeed2026ViewHolder.ClickPosition,
        adapterPosition: Int
    ) {
    }

    override fun onItemClick2(
        clickPosition: PkFeed2004ViewHolder.ClickPosition,
        adapterPosition: Int
    ) {
    }

    override fun onTeamClick(url: String, isGame: Boolean) {
    }

    override fun onCloseClick() {
    }

    override fun onSchemaClick(url: String) {
    }

    override fun onCardClick(target: String, position: String) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        layoutManager.updateSpanCount(resources.configuration)
    }

    /**
     * Span count follows the new configuration, for example after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager.updateSpanCount(newConfig)
    }
}
