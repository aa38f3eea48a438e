/*
 * Gives DiffUtil the sizes and items of the two WatchItem lists captured at construction.
 */
package com.bralefen.detail.watch

import androidx.recyclerview.widget.DiffUtil

class LiveWatchDiffCallback(old: List<WatchItem>, new: List<WatchItem>) :
    DiffUtil.Callback() {
    private val oldList: List<WatchItem> = old
    private val newList: List<WatchItem> = new

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Plain equals; for the LiveWatch data class this compares every constructor field.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 位置相同且条目相等才视为内容未变
        var result: Boolean
        // An equal item that moved, e.g. from old 2 to new 3, gets false here, so DiffUtil also
        // reports a change for it.
        result =
            oldItemPosition == newItemPosition && areItemsTheSame(oldItemPosition, newItemPosition)
        return result
    }
}
