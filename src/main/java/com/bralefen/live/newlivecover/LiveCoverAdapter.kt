/*
 * Feeds a RecyclerView with a mixed list of cover pictures and the add tile. getItemViewType tags
 * each item, onCreateViewHolder builds the matching square holder at itemWidth, and
 * onBindViewHolder hands the adapter-wide flags to it. setItems and setCheckAll only replace
 * stored state, so the caller must notify the adapter before the list redraws.
 */
package com.bralefen.live.newlivecover

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class LiveCoverAdapter(
        private val listener: Listener,
        private var isCheckAll: Boolean,
        private val isOld: Boolean,
        private val isLiveEnd: Boolean,
        private val itemWidth: Int
) : RecyclerView.Adapter<LiveCoverViewHolder>() {

    private var items: List<CoverItem> = listOf()

    fun getItems(): List<CoverItem> {
        return items
    }

    companion object {}


    override fun onBindViewHolder(holder: LiveCoverViewHolder, position: Int) {
        val item = items[position]
        if (holder is CoverPictureViewHolder && item is CoverPicture) {
            holder.bind(item, isCheckAll, isOld, isLiveEnd)
        } else if (holder is CoverPlusViewHolder && item is CoverPlusHolder) {
            // The add tile is always bound with isOld and isLiveEnd set to false, whatever the
            // adapter's own flags are.
            holder.bind(item, isCheckAll, isOld = false, isLiveEnd = false)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Type 1 is a picture and type 2 is the add tile; onCreateViewHolder treats every type other
     * than 1 as the add tile.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is CoverPicture -> 1
            is CoverPlusHolder -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveCoverViewHolder {
        return when (viewType) {
            1 -> CoverPictureViewHolder.create(parent, listener, isCheckAll, itemWidth)

            else -> CoverPlusViewHolder.create(parent, listener, isCheckAll,itemWidth)

        }
    }


    fun setCheckAll(checkAll: Boolean) {
        this.isCheckAll = checkAll
    }

    fun setItems(items: List<CoverItem>) {
        this.items = items
    }

    /**
     * Callbacks for cover choice, change, deletion and clicks, each given the item's position; the
     * same instance is passed to every holder.
     */
    interface Listener {

        fun onCoverChosen(id: String?, width: Int, height: Int)

        fun onItemChanged(position: Int, item: CoverItem)

        fun onItemDeleted(position: Int, item: CoverItem)

        fun onItemClicked(position: Int, item: CoverItem)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Debug message is built but not logged.
        "onAttachedToRecyclerView() called with: recyclerView = $recyclerView"

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Debug message is built but not logged.
        "onDetachedFromRecyclerView() called with: recyclerView = $recyclerView"
    }
    /**
     * The id is the position, so an item that moves or is removed ends up with a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
