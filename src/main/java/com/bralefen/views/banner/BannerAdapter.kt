package com.bralefen.views.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of a banner, a row of cells that scrolls sideways: each cell is the subclass's
 * layout (getLayoutId), bound by bindItem and reported by reportExposure when it comes into view.
 */
abstract class BannerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<T>()

    fun setData(list: List<T>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    abstract fun getLayoutId(): Int

    abstract fun bindItem(root: View, position: Int, data: T?)

    open fun reportExposure(t: T) {}

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder.itemView, position, items[position])
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val position = holder.adapterPosition
        if (position in items.indices) reportExposure(items[position])
    }
}
