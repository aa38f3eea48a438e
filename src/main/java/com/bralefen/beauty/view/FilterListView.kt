package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.baseui.R
import com.bralefen.beauty.model.FilterItem
import com.bralefen.live.effect.EffectItemDecoration
import com.bralefen.live.effect.EffectItemLandDecoration
import com.bralefen.utils.DisplayUtils

/**
 * The filter list of the beauty panel: the children of a filter group, each cell its icon and
 * title, the selected filter marked. A click is handed to the click listener, which chooses.
 */
class FilterListView : RelativeLayout {

    interface FilterListClickListener {
        fun onFilterClick(item: FilterItem)
    }

    private var clickListener: FilterListClickListener? = null
    private var recyclerView: RecyclerView? = null
    private val adapter = FilterListAdapter()

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        recyclerView = LayoutInflater.from(context).inflate(R.layout.m, this, true)
            .findViewById<RecyclerView>(R.id.r)
        recyclerView?.adapter = adapter
    }

    fun setClickListener(listener: FilterListClickListener?) {
        clickListener = listener
    }

    /** Shows the filters of [group]; a group without children leaves the list as it was. */
    fun showFilters(group: FilterItem) {
        val children = group.children ?: return
        adapter.setData(children.filterIsInstance<FilterItem>())
    }

    /** A four-column grid in landscape, one horizontal row in portrait, as the effect list. */
    fun updateLayoutForOrientation(isLand: Boolean) {
        val rv = recyclerView ?: return
        while (rv.itemDecorationCount > 0) {
            rv.removeItemDecorationAt(0)
        }
        if (isLand) {
            rv.layoutManager = GridLayoutManager(context, 4)
            rv.addItemDecoration(EffectItemLandDecoration(DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f)))
        } else {
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rv.addItemDecoration(EffectItemDecoration(DisplayUtils.dp2px(13f), DisplayUtils.dp2px(24f), DisplayUtils.dp2px(13f)))
        }
    }

    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    private inner class FilterListAdapter : RecyclerView.Adapter<FilterViewHolder>() {
        private val items: MutableList<FilterItem> = ArrayList()

        fun setData(data: List<FilterItem>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.l, parent, false)
            return FilterViewHolder(view)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
            holder.itemView.setOnClickListener { clickListener?.onFilterClick(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    private class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.o)
        private val container: RelativeLayout = itemView.findViewById(R.id.p)
        private val titleView: TextView = itemView.findViewById(R.id.q)

        fun bind(item: FilterItem) {
            iconView.setImageResource(item.iconRes)
            titleView.text = item.getName(itemView.context)
            titleView.isSelected = item.isSelected
            container.setBackgroundResource(if (item.isSelected) R.drawable.L else 0)
        }
    }
}
