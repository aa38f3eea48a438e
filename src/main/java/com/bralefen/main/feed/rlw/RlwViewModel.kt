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
}
