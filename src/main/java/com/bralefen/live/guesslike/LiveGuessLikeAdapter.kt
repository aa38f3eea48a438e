package com.bralefen.live.guesslike

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * The rows of the guess-you-like dialog: the followed anchors live now and the platform's picks
 * (each a whole row of names), then the guessed lives two to a row. A tap on a row or a name goes
 * to [listener] with the row's item; rows coming into and leaving view go to [appearListener].
 */
class LiveGuessLikeAdapter(
    loadingListener: AdapterLoadingView.Listener,
    context: Context,
    private val listener: Listener,
    private val appearListener: ViewAppearListener
) : RecyclerListViewWrapper.RefreshAdapter<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>>(loadingListener, context) {

    interface Listener {
        fun onItemClick(view: View, position: Int, liveFeed: LiveGuessLikeItem)
        fun onCanCloseChanged(canClose: Boolean)
        fun onItemChildClick(view: View, position: Int)
    }

    interface ViewAppearListener {
        fun onViewAppear(position: Int)
        fun onViewDisappear(position: Int)
    }

    private val items = ArrayList<LiveGuessLikeItem>()
    private var myFollowData: MyFollowDataBean? = null

    fun getData(): List<LiveGuessLikeItem> = items

    fun getMyFollowData(): MyFollowDataBean? = myFollowData

    override fun getDataCount(): Int = items.size

    override fun getDataViewType(position: Int): Int = when (items[position]) {
        is MyFollowItem -> TYPE_FOLLOW
        is PlatformSuggestItem -> TYPE_SUGGEST
        is MyFollowTitle -> TYPE_TITLE
        else -> TYPE_GRID
    }

    override fun onRefreshData(data: Any?) {
        val result = data as? LiveGuessLikeDataLoader.LiveFeedDataWithFollow
        items.clear()
        myFollowData = result?.myFollowBean
        result?.myFollowBean?.takeIf { !it.list.isNullOrEmpty() }?.let { items.add(MyFollowItem(it)) }
        result?.platformSuggestBean?.takeIf { !it.list.isNullOrEmpty() }?.let { items.add(PlatformSuggestItem(it)) }
        result?.liveGuessLikeBean?.let { bean ->
            if (!bean.title.isNullOrEmpty()) items.add(MyFollowTitle(bean.title, false))
            bean.feeds?.forEach { items.add(LikeFeedGrid(it, false, bean.title)) }
        }
        notifyDataSetChanged()
    }

    /** Rooms of the host list's next page join the list's end. */
    fun appendFeeds(feeds: List<LiveFeed>) = onLoadMoreData(feeds)

    @Suppress("UNCHECKED_CAST")
    override fun onLoadMoreData(data: Any?) {
        val feeds = data as? List<LiveFeed> ?: return
        val title = items.filterIsInstance<LikeFeedGrid>().lastOrNull()?.title
        val start = items.size
        feeds.forEach { items.add(LikeFeedGrid(it, false, title)) }
        notifyItemRangeInserted(start, feeds.size)
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType == TYPE_TITLE) {
            return MyFollowViewHolder(MyFollowTitleView(parent.context), object : MyFollowTitleView.Listener {
                override fun onRefreshClick() {}
            })
        }
        val row = LinearLayout(parent.context).apply {
            orientation = if (viewType == TYPE_GRID) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return FeedViewHolder(row)
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        if (holder is HotViewHolder) {
            holder.bind(item, false)
            return
        }
        val row = holder.itemView as LinearLayout
        row.removeAllViews()
        when (item) {
            is LikeFeedGrid -> {
                row.addView(text(row.context, item.feed.author?.nickname ?: ""))
                row.addView(text(row.context, item.feed.title ?: ""))
                row.setOnClickListener { listener.onItemClick(it, holder.bindingAdapterPosition, item) }
            }
            is MyFollowItem -> bindNames(row, item, item.data.title, item.data.list)
            is PlatformSuggestItem -> bindNames(row, item, item.data.title, item.data.list)
            else -> {}
        }
    }

    /** A whole row: the section title, then each live's anchor; a tap on a name opens that live. */
    private fun bindNames(row: LinearLayout, item: LiveGuessLikeItem, title: String?, list: List<LiveFeed>?) {
        row.addView(text(row.context, title ?: ""))
        list?.forEachIndexed { index, feed ->
            row.addView(text(row.context, feed.author?.nickname ?: "").apply {
                setOnClickListener { listener.onItemClick(it, index, item) }
            })
        }
    }

    private fun text(context: Context, value: String) = TextView(context).apply {
        text = value
        setPadding(12, 8, 12, 8)
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.bindingAdapterPosition
        if (position in items.indices) appearListener.onViewAppear(position)
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.bindingAdapterPosition
        if (position in items.indices) appearListener.onViewDisappear(position)
    }

    companion object {
        const val TYPE_GRID = 1
        const val TYPE_FOLLOW = 3
        const val TYPE_SUGGEST = 4
        const val TYPE_TITLE = 5
    }
}
