package com.bralefen.main.feed.rlw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * View model of a paged list: [refresh] loads the first page and [loadMore] the next one; each
 * loaded page is handed to the screen through [getPageList] (a [PageList] of the page's items and
 * whether more follow), each failure through [getPageFailure]. [getItems] is the whole list
 * loaded so far, kept by the subclass with [setItems].
 */
abstract class RlwViewModel<T>(application: Application) : AndroidViewModel(application) {

    protected val _liveData = MutableLiveData<PageList<T>>()

    protected val _failureData = MutableLiveData<PageFailure>()

    protected var dataList: List<T> = emptyList()

    abstract fun refresh()

    abstract fun loadMore()

    fun getPageList(): MutableLiveData<PageList<T>> = _liveData

    fun getPageFailure(): MutableLiveData<PageFailure> = _failureData

    fun getItems(): List<T> = dataList

    fun setItems(items: List<T>) {
        dataList = items
    }

    /** The pages handed to the screen; another name of [getPageList] (the boss club's tasks). */
    val pages: MutableLiveData<PageList<T>> get() = _liveData

    /** The failures handed to the screen; another name of [getPageFailure]. */
    val failures: MutableLiveData<PageFailure> get() = _failureData

    /** The whole list loaded so far; another name of [getItems]. */
    fun currentList(): List<T> = dataList

    /** Replaces the whole list; another name of [setItems]. */
    fun submitList(items: List<T>) = setItems(items)

    /** Replaces the whole list; another name of [setItems] (the knight group's recruit list). */
    fun updateCurrentList(items: List<T>) = setItems(items)

    /** The pages handed to the screen; another name of [getPageList]. */
    fun currentPageListLiveData(): MutableLiveData<PageList<T>> = _liveData
}
