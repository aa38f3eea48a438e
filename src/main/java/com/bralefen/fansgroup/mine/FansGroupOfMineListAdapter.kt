/*
 * RecyclerView adapter for the "my fans groups" list, built on the wrapper's RefreshAdapter. It
 * holds a list of sealed FansGroupOfMineListItem values and maps each subtype to a view type from
 * 0 to 3 and to a matching holder. Data comes in through setData, which appends, or
 * setItemsFromObject, which replaces. Each change to items is paired with a RecyclerView notify
 * call, and the wrapper's footer is turned off.
 */
package com.bralefen.fansgroup.mine

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.views.common.ViewEmpty

class FansGroupOfMineListAdapter(
    private val moneyListener: GroupMoneyViewHolder.GroupMoneyViewListener?,
    private val deleteListener: GroupItemTitleViewHolder.Listener,
    private val groupOperationListener: GroupItemHolder.Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : RecyclerListViewWrapper.RefreshAdapter<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>(loadingClickListener, context) {

    private var items: List<FansGroupOfMineListItem> = listOf()

    init {
        setFooterEnabled(false)
    }

    override fun getItemType(position: Int): Int {
        // The when needs no else because it covers every subtype of the sealed item type; the
        // numbers must match the branches in onCreateItemViewHolder.
        return when (items[position]) {
            is GroupMoneyItem -> 0
            is GroupTitleHolder -> 1
            is GroupItem -> 2
            is NoJoinedGroupHolder -> 3
        }
    }

    override fun getItemCount(): Int {
        // With no items, zero rows are shown, so the wrapper's own count is not used; otherwise
        // the count comes from the parent class.
        return if (getDataSize() == 0) {
            0
        } else {
            super.getItemCount()
        }
    }

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(mContext)
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(GroupMoneyViewHolder.getLayoutId(), group, false)
                GroupMoneyViewHolder(view as ViewGroup, moneyListener)
            }
            1 -> {
                val view = inflater.inflate(GroupItemTitleViewHolder.getLayoutId(), group, false)
                GroupItemTitleViewHolder(view, deleteListener)
            }
            2 -> {
                val view = inflater.inflate(GroupItemHolder.getLayoutId(), group, false)
                GroupItemHolder(view, groupOperationListener)
            }
            3 -> {
                val view = ViewEmpty(mContext).also {
                    it.setBackgroundColor(Color.WHITE)
                    it.setEmptyText(mContext.resources.getString(R.string.no_joined_group))
                }
                NoJoinedGroupViewHolder(view)
            }
            else -> {
                val view = TextView(mContext)
                FeedViewHolder(view)
            }
        }
    }

    override fun onBindItemViewHolder(holder: FeedViewHolder?, position: Int) {
        // Safe casts skip binding when a holder and an item do not match. The empty-group holder
        // and any unknown holder fall through to Unit and are never bound.
        if (holder !is FansGroupOfMineListItemViewHolder) return
        val item = items[position]
        when (holder) {
            is GroupMoneyViewHolder -> (item as? GroupMoneyItem)?.let { holder.bind(it) }
            is GroupItemTitleViewHolder -> (item as? GroupTitleHolder)?.let {
                holder.setTitleEnabled(it.canDelete)
            }
            is GroupItemHolder -> (item as? GroupItem)?.let { holder.bind(it) }
            else -> Unit
        }
    }

    /**
     * Only the first title item is updated; if there is none, nothing changes. A new list is built
     * so the old list is not modified, and only that row is redrawn.
     */
    fun setTitleExpanded(expanded: Boolean) {
        val itemsMap = items.toMutableList()
        val index = itemsMap.indexOfFirst { it is GroupTitleHolder }
        if (index < 0) return
        val title = itemsMap[index] as GroupTitleHolder
        itemsMap[index] = title.copy(expanded)
        items = itemsMap
        notifyItemChanged(index)
    }

    /**
     * Null input is ignored, and the unchecked cast fails only when a non-list object is passed.
     */
    override fun setData(data: Any?) {
        appendItems(data as List<FansGroupOfMineListItem>?)
    }

    override fun setItemsFromObject(data: Any?) {
        setItems(data as List<FansGroupOfMineListItem>?)
    }

    override fun getDataSize(): Int {
        return items.size
    }

    /**
     * Only the first equal item is removed, because List.minus drops a single occurrence, so
     * duplicates stay. The notify call passes the item's index in items.
     */
    override fun removeItem(obj: Any?) {
        val item = (obj as? FansGroupOfMineListItem) ?: return
        val index = items.indexOfFirst { it == item }
        if (index > -1) {
            notifyItemRangeRemoved(index, 1)
            items = items - item
        }
    }

    /**
     * Example: with 3 items, appending 2 gives 5 items and notifies an insert of 2 rows starting
     * at position 3; null or empty input does nothing.
     */
    protected fun appendItems(data: List<FansGroupOfMineListItem>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val currentItemCount = items.size
        val itemCount = data.count()
        items = items + data
        notifyItemRangeInserted(currentItemCount, itemCount);
    }

    fun replaceItems(newItems: List<FansGroupOfMineListItem>) {
        // The input is copied, so later changes to the caller's list do not reach the adapter.
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    protected fun setItems(data: List<FansGroupOfMineListItem>?) {
        data ?: return
        replaceItems(data)
    }
}
