/*
 * Turns a list of HotItem values into a mixed-type staggered feed. getDataViewType maps each item
 * to a number through viewTypeOf, onCreateDataViewHolder builds the matching holder, and
 * onBindDataViewHolder hands the item to any holder that implements HotItemBinder. One Listener
 * object is given to every holder that takes a listener, and attach and detach callbacks report
 * adapter positions to a ViewAppearListener. The party featured grid layout is kept in Compose
 * state: setLayoutState writes it, and PartyFeaturedViewHolder receives the State object itself.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.bralefen.composeui.main.list.LiveGridBottomShowConfig
import com.bralefen.composeui.main.list.PartyFeaturedGridLayout
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.home.channels.hot.ExpansionWallViewHolder
import com.bralefen.home.channels.hot.GameTeamViewHolder
import com.bralefen.home.channels.hot.HotBannerViewHolder
import com.bralefen.home.channels.hot.HotFeedComposeViewHolder
import com.bralefen.home.channels.hot.HotHeadLineComposeViewHolder
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.HotItemBinder
import com.bralefen.home.channels.hot.HotVoiceRoomFeed2026ViewHolder
import com.bralefen.home.channels.hot.PartyFeaturedViewHolder
import com.bralefen.home.channels.hot.PartyRoomViewHolder
import com.bralefen.home.channels.hot.PkFeed2004ViewHolder
import com.bralefen.home.channels.hot.PlaquesFeedViewHolder
import com.bralefen.home.channels.hot.TopCarouselFeedComposeViewHolder
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.home.channels.hot.viewTypeOf
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.staggeredfeed.applyStaggeredLayout

/**
 * showConfig reaches only the HotFeedComposeViewHolder instances, and isSmallPartyRoom and
 * partyRoomSmallScale reach only PartyRoomViewHolder.
 */
class HotStaggeredAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val listener: Listener,
    private val viewAppearListener: ViewAppearListener,
    private val showConfig: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT,
    private val isSmallPartyRoom: Boolean = false,
    private val partyRoomSmallScale: Float = 0.76f
) : ListAdapter<HotItem>(loadingClickListener, context) {
    /**
     * Combines the listener of every holder type, so a single object can serve all of them in
     * onCreateDataViewHolder.
     */
    interface Listener:
        HotHeadLineComposeViewHolder.Listener,
        PartyFeaturedViewHolder.Listener,
        TopCarouselFeedComposeViewHolder.Listener,
        HotBannerViewHolder.Listener,
        HotFeedComposeViewHolder.Listener,
        GameTeamViewHolder.Listener,
        PartyRoomViewHolder.Listener,
        PkFeed2004ViewHolder.Listener,
        HotVoiceRoomFeed2026ViewHolder.Listener,
        ExpansionWallViewHolder.Listener
    companion object {
        /** The span count that an embedding list starts from (GameChatRoomAdapter.DEFAULT_SPAN_COUNT). */
        const val ZERO = 0
    }

    /**
     * Kept private so that only setLayoutState can change the layout, while holders get the
     * read-only State below.
     */
    private val layoutState = mutableStateOf(PartyFeaturedGridLayout())

    // Read-only view of the party featured grid layout shared with the view holders
    val partyFeaturedLayout: State<PartyFeaturedGridLayout>
        get() = layoutState

    override fun submitList(newList: List<HotItem>?) {
        super.submitList(newList)
    }

    /**
     * getOrNull makes a position past the end of the items yield -1 instead of throwing. No branch
     * in onCreateDataViewHolder matches -1, so such a position gets the plain TextView holder.
     */
    override fun getDataViewType(position: Int): Int {
        val item = getItems().getOrNull(position)
        var typeRet = -1
        item?.let {
            typeRet = viewTypeOf(item)
        }
        return typeRet
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        // Holders that do not implement HotItemBinder, such as the TextView fallback, are left
        // unbound. Because of this check, the list is indexed only for binder holders.
        if (holder is HotItemBinder) {
            holder.bind(position, getItems()[position])
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 2, 10 and 11 build the same HotFeedComposeViewHolder without a staggered layout,
        // while type 16 adds applyStaggeredLayout. Any number without a branch falls through to a
        // bare TextView holder.
        return when (viewType) {
            1 -> HotBannerViewHolder(
                inflater.inflate(HotBannerViewHolder.ViewHolder.getItemLayout(), parent, false),
                listener
            ).apply {
                itemView.applyStaggeredLayout()
            }

            2 -> HotFeedComposeViewHolder(
                CardView(parent.context),
                listener,
                showConfig
            )

            3 -> HotHeadLineComposeViewHolder(ComposeView(parent.context), listener)

            6 -> TopCarouselFeedComposeViewHolder(ComposeView(parent.context), listener)

            10 -> HotFeedComposeViewHolder(
                CardView(parent.context),
                listener,
                showConfig
            )

            11 -> HotFeedComposeViewHolder(
                CardView(parent.context),
                listener,
                showConfig
            )

            // This holder is built with the adapter's own context rather than the parent's.
            12 -> PlaquesFeedViewHolder(StaggeredTilesView(mContext), "")
                .apply {
                    itemView.applyStaggeredLayout()
                }

            13 -> PartyRoomViewHolder(
                ComposeView(parent.context),
                listener,
                isSmallPartyRoom,
                partyRoomSmallScale
            )

            14 -> PkFeed2004ViewHolder.create(parent, listener).apply {
                itemView.applyStaggeredLayout()
            }

            15 -> ExpansionWallViewHolder(ComposeView(parent.context), listener = listener)

            16 -> HotFeedComposeViewHolder(
                CardView(parent.context),
                listener,
                showConfig
            ).apply {
                itemView.applyStaggeredLayout()
            }

            17 -> GameTeamViewHolder(ComposeView(parent.context), listener = listener)

            18 -> HotVoiceRoomFeed2026ViewHolder.create(parent, listener).apply {
                itemView.applyStaggeredLayout()
            }

            // The State is passed rather than its current value, so a later setLayoutState call is
            // visible to holders that were created earlier.
            19 -> PartyFeaturedViewHolder(
                ComposeView(parent.context),
                partyFeaturedLayout,
                listener = listener
            ).apply {
                itemView.applyStaggeredLayout()
            }

            else -> {
                FeedViewHolder(TextView(parent.context))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not tied to
        // an adapter position, and it is forwarded unchanged.
        val index = holder.bindingAdapterPosition
        viewAppearListener.onViewAppear(index)
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The same position rule applies here, so the listener should expect -1 on a detach as
        // well as on an attach.
        val index = holder.bindingAdapterPosition
        viewAppearListener.onViewDisappear(index)
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * An empty list returns early, but a position outside a non-empty list makes removeAt throw.
     * The items are replaced before notifyItemRemoved so the count is already smaller when
     * RecyclerView asks for it. For example, removing position 2 from 5 items leaves 4 items and
     * animates slot 2.
     */
    fun removeItem(position: Int) {
        val newList = getItems().toMutableList()
        if (newList.isEmpty()) {
            return
        }
        newList.removeAt(position)
        replaceItems(newList)
        notifyItemRemoved(position)
    }

    /**
     * The items and both flags are set before the full refresh, so every rebind reads the new
     * state. notifyDataSetChanged drops item animations.
     */
    fun updateFeeds(feedList: List<HotItem>, more: Boolean, loadSuccess: Boolean) {
        replaceItems(feedList)
        setHasMore(more)
        setLoadSuccess(loadSuccess)
        notifyDataSetChanged()
    }

    /**
     * This only stores the list and sends no notification, so callers must notify themselves, as
     * removeItem and updateFeeds do.
     */
    fun replaceItems(list: List<HotItem>) {
        setItems(list)
    }

    fun setLayoutState(layout: PartyFeaturedGridLayout) {
        // Every holder that holds partyFeaturedLayout reads this new value through the shared
        // State.
        layoutState.value = layout
    }
}
