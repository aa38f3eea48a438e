/*
 * Keeps the DynamicWatch items for a refreshable video list and shows each one in a
 * DynamicCollectionVideoItemView. refreshData replaces the whole list and redraws every row, while
 * appendData adds a page and reports only the inserted range. The item listener is given to each
 * view when the view is created, so setItemListener has to be called before rows are built or
 * those rows never get it.
 */
package com.bralefen.detail.watch.dynamic.collection.adaper

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.dynamic.collection.protocol.DynamicCollectionItemListener
import com.bralefen.detail.watch.dynamic.collection.view.DynamicCollectionVideoItemView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

@StabilityInferred(parameters = 0)
class DynamicCollectionVideosAdapter(
    loadingClickListener: AdapterLoadingView.Listener?,
    context: Context?
) : RecyclerListViewWrapper.RefreshAdapter<List<DynamicWatch>, List<DynamicWatch>>(loadingClickListener, context) {

    companion object;

    private val dynamics = mutableListOf<DynamicWatch>()
    private var itemListener: DynamicCollectionItemListener? = null

    private fun getItem(position: Int): DynamicWatch {
        return dynamics[position]
    }

    fun setItemListener(listener: DynamicCollectionItemListener?) {
        itemListener = listener
    }

    override fun getDataCount(): Int {
        return dynamics.size
    }

    override fun getDataViewType(position: Int): Int {
        // All rows use one view type, so onCreateDataViewHolder ignores viewType and always builds
        // the same view.
        return 3
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView
        if (view is DynamicCollectionVideoItemView) {
            view.bind(item)
        }
    }

    override fun isEmpty(): Boolean {
        return getDataCount() <= 0
    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val view = DynamicCollectionVideoItemView(context)
        view.setListener(itemListener)
        return FeedViewHolder(view)
    }

    /**
     * Returns the backing list itself, not a copy, so callers see later refreshes and appends.
     */
    fun getDynamics(): List<DynamicWatch> {
        return dynamics
    }

    /**
     * Returns -1 for a null or empty id or when nothing matches. Because TextUtils.equals is used,
     * items whose relateId is null never match a non-empty id.
     */
    fun indexOfRelateId(relateId: String?): Int {
        if (relateId.isNullOrEmpty()) {
            return -1
        }
        return dynamics.indexOfFirst { TextUtils.equals(relateId, it.relateId) }
    }

    override fun appendData(dynamics: List<DynamicWatch>?) {
        dynamics ?: return
        if (dynamics.isEmpty()) {
            return
        }
        // The old size is the first new position. For example, with 10 rows and a page of 5, rows
        // 10 to 14 are reported as inserted.
        val start = getDataCount()
        this.dynamics.addAll(dynamics)
        notifyItemRangeInserted(start, dynamics.size)
    }

    override fun refreshData(dynamics: List<DynamicWatch>?) {
        // A null list leaves the current rows as they are, but an empty list clears them.
        dynamics ?: return
        this.dynamics.clear()
        this.dynamics.addAll(dynamics)
        notifyDataSetChanged()
    }
}
