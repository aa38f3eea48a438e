/*
 * Shows the chosen PhotoItems as a numbered row of rounded thumbnails, each with a delete button.
 * The caller passes in the list, and the adapter changes it in place. Deleting removes the entry,
 * animates the removal and then passes the removed item to itemRemove. moveItem swaps two entries
 * without callbacks, and updateIndexes relabels the badges and hands the same list back to the
 * caller.
 */
package com.bralefen.picturecreate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.utils.DisplayUtils
import java.util.Collections

class SelectedMediaAdapter(private val mRecyclerView: RecyclerView,
                           private val list: MutableList<PhotoItem>,
                           private val itemRemove: (PhotoItem) -> Unit
                            ) : RecyclerView.Adapter<SelectedMediaAdapter.SelectedMediaViewHolder>() {
    private val className = SelectedMediaAdapter::class.java.simpleName
    /**
     * Removes from the list before notifying so the item count already matches, and calls
     * itemRemove last so the receiver sees the list without the item.
     */
    private fun removeItem(position: Int,view:View) {
        val item = list[position]
        list.removeAt(position)
        notifyItemRemoved(position)
        itemRemove(item)
    }

    /**
     * Null empties the list, and any input triggers a full rebind.
     */
    fun setItems(selectList: List<PhotoItem>?) {
        list.clear()
        if (selectList != null) {
            list.addAll(selectList)
        }
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int = list.size

    inner class SelectedMediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexText: TextView = itemView.findViewById(R.id.m60)
        val coverView: ImageView = itemView.findViewById(R.id.Cs)
        val deleteView: ImageView = itemView.findViewById(R.id.wu)
    }

    override fun onBindViewHolder(holder: SelectedMediaViewHolder, position: Int) {
        // The badge is the 1-based bind position, so position 0 shows "1".
        holder.indexText.text = (position + 1).toString()
        // The click removes the entry at the position this holder was last bound with.
        holder.deleteView.setOnClickListener { view->
            removeItem(position,view)
        }
        GlideImageLoader.getInstance().loadRoundedImage(
            list[position].path,
            holder.coverView,
            DisplayUtils.dpToPx(4f),
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectedMediaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg, parent, false)
        return SelectedMediaViewHolder(view)
    }

     /**
     * 只负责交换，不触发任何业务回调。
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        // The call is ignored if either index is out of range; with three items, moveItem(2, 3)
        // changes nothing.
        if (fromPosition !in list.indices || toPosition !in list.indices) return
        Collections.swap(list, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 刷新可见项的序号角标，并回调当前列表。
     */
    fun updateIndexes(updateSelect: (MutableList<PhotoItem>) -> Unit) {
        // childCount counts the attached views, and the loop relabels only the holders at layout
        // positions 0 until that count before notifyDataSetChanged rebinds every row.
        val count = mRecyclerView.childCount
        for (i in 0 until count) {
            val holder = mRecyclerView.findViewHolderForLayoutPosition(i) as? SelectedMediaViewHolder
            holder?.indexText?.text = (i + 1).toString()
        }
        notifyDataSetChanged()
        // The callback receives the adapter's own mutable list, the same object that later edits
        // change.
        updateSelect(list)
    }
}
