package com.bralefen.views.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** Runs one action on every change of an adapter's data, whatever its kind. */
class SimpleChangeObserver(private val onChange: () -> Unit) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = onChange()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = onChange()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChange()
}
