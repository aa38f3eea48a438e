/*
 * Adapter for the channel feed list, built on ListAdapter. It tracks one selected relateid;
 * changing it rebinds the rows that match the old or the new id, so each holder's showWatch flag
 * is updated. appendData drops incoming feeds whose listId is already present. Every item maps to
 * view type 2, which becomes a ChannelFeedGridViewHolder; its click lambdas check the position
 * against the data bounds before calling Listener. Attach and detach events are reported to
 * ViewAppearListener, and recycled grid holders are reset.
 */
package com.bralefen.live.guesslike

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.utils.LivingLog

class LiveChannelAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    val listener: Listener,
    private val viewAppearListener: ViewAppearListener
) : ListAdapter<LiveFeed>(loadingClickListener, context) {


    /**
     * 选中的 ID
     */
    private var selectedId: String? = null


    /**
     * 刷新绑定信息
     */
    private fun notifyRelateChanged(old: String?) {
        // Example: switching the selection from "a" to "b" re-notifies every row whose relateid is
        // "a" or "b". A null old or new id matches rows whose relateid is null.
        data.forEachIndexed { index, feed ->
            if (feed.relateid == old || feed.relateid == selectedId) {
                notifyItemChanged(index)
            }
        }
    }

    override fun appendData(f: List<LiveFeed>?) {
        if (f == null) return
        // The old size is captured before items is replaced, so the insert notification starts at
        // the previous end of the list.
        val start = data.size
        val addCount: Int
        if (data.isEmpty()) {
            // An empty list takes the incoming feeds whole, with no deduplication, even among
            // themselves.
            items = data + f
            addCount = f.size
        } else {
            val addList = mutableListOf<LiveFeed>()
            var addListCount = 0
            f.forEach {
                // Each incoming feed is checked only against the existing data, not against
                // addList. Example: data holds listId x and f is [x, y, y], so the result adds y
                // twice and addCount is 2.
                if (data.find { find -> find.listId.equals(it.listId) } == null) {
                    addList.add(it)
                    addListCount++
                }

            }
            items = data + addList
            addCount = addListCount
        }
        // When nothing is new, this still notifies an empty range.
        notifyItemRangeInserted(start, addCount)
    }

    /**
     * 是否可见
     */
    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // adapterPosition can be NO_POSITION here; the listener receives it unchanged.
        viewAppearListener.onViewDetached(holder.adapterPosition)
        LivingLog.debug(TAG, "onViewDetachedFromWindow ${holder.adapterPosition}")
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
        (holder as? ChannelFeedGridViewHolder)?.reset()

    }


    /**
     * set selected feed id
     */
    fun setSelectedId(value: String?) {
        val old = selectedId
        selectedId = value
        notifyRelateChanged(old)
    }

    /**
     * showWatch is true when the row's relateid equals selectedId. When selectedId is null, rows
     * with a null relateid count as selected.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? ChannelViewHolder)?.bindFeed(
            data[position],
            selectedId == data[position].relateid
        )

    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            2 -> ChannelFeedGridViewHolder(
                inflater.inflate(
                    ChannelFeedGridViewHolder.layoutId,
                    parent,
                    false
                ), { f, v ->
                    f.adapterPosition.takeIf {
                        (it in 0 until data.size)
                    }?.also {
                        listener.onItemClick(v, it, data[it])
                    }
                }, { f, v ->
                    f.adapterPosition.takeIf {
                        (it in 0 until data.size)
                    }?.also {
                        // The holder's root view is passed, not the clicked view v.
                        listener.onNotLikeClick(f.view, it)
                    }
                }
            )

            else -> FeedViewHolder(TextView(parent.context))
        }

    }

    /**
     * 是否可见
     */
    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        viewAppearListener.onViewAttached(holder.adapterPosition)
        LivingLog.debug(TAG, "onViewAttachedToWindow ${holder.adapterPosition}")


    }

    fun viewTypeOf(hotItem: LiveFeed): Int {
        // Every feed maps to 2, the only type that onCreateDataViewHolder turns into a grid card.
        return 2
    }

    override fun getDataViewType(position: Int): Int {
        val item = data[position]
        return viewTypeOf(item)
    }

    interface Listener {

        fun onItemClick(view: View, position: Int, liveFeed: LiveFeed)

        fun onNotLikeClick(view: View, position: Int)
    }

    interface ViewAppearListener {
        fun onViewAttached(position: Int)
        fun onViewDetached(position: Int)
    }

    companion object {
        private const val TAG = "LiveChannelAdapter"
    }
}
