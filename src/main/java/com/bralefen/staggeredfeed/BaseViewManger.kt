/*
 * View manager contract: optional RecyclerView access, reload, and presenter injection bounded by
 * BasePresenter.
 */
package com.bralefen.staggeredfeed

import androidx.recyclerview.widget.RecyclerView

interface BaseViewManger<T : BasePresenter> {
    fun getRecyclerView(): RecyclerView?
    fun reload()
    fun setPresenter(presenter: T)
}
