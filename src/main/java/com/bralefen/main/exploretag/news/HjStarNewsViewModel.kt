/*
 * Loads pages of star news through StarNewsService and publishes each result as a shared-flow
 * event. refresh always requests from offset 0. loadMore requests from the offset stored from the
 * last successful response. Each result is folded into either a PageList or a PageFailure, tagged
 * REFRESH or APPEND so collectors know whether to replace or extend the list.
 */
package com.bralefen.main.exploretag.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.exploretag.feeds.container.NewItem
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class HjStarNewsViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "HjStarNewsViewModel"

    private var offset = 0
    private var hasMore = false

    /**
     * There is no replay, so events emitted before a collector subscribes are lost. Up to 10
     * events are buffered, and further emits suspend until collectors catch up.
     */
    private val listFlow =
        MutableSharedFlow<PageList<NewItem>>(0, 10, BufferOverflow.SUSPEND)
    private val failureFlow =
        MutableSharedFlow<PageFailure>(0, 10, BufferOverflow.SUSPEND)

    fun getFailureFlow() = failureFlow

    fun getListFlow() = listFlow

    fun loadMore() {
        val params = createParams(offset)
        StarNewsService.instance.request(params) {
            onLoadMoreResult(it)
        }
    }

    private fun onLoadMoreResult(either: Either<Failure, NewsList>) {
        either.fold(
            {
                onLoadMoreFailure(it)
            },
            {
                onLoadMoreSuccess(it)
            }
        )
    }

    private fun onLoadMoreFailure(it: Failure) {
        viewModelScope.launch {
            val failure = PageFailure(PageListType.APPEND, it)
            failureFlow.emit(failure)
        }
    }

    private fun onLoadMoreSuccess(it: NewsList) {
        // The offset is saved before emitting, so the next loadMore sends the offset the server
        // returned rather than counting items locally.
        it.apply()
        viewModelScope.launch {
            listFlow.emit(PageList(it.list, it.more, PageListType.APPEND))
        }
    }

    fun refresh() {
        val params = createDefaultParams()
        StarNewsService.instance.request(params) {
            onRefreshResult(it)
        }
    }

    private fun onRefreshResult(either: Either<Failure, NewsList>) {
        either.fold(
            {
                onRefreshFailure(it)
            },
            {
                onRefreshSuccess(it)
            }
        )
    }

    private fun onRefreshFailure(it: Failure) {
        viewModelScope.launch {
            val failure = PageFailure(PageListType.REFRESH, it)
            failureFlow.emit(failure)
        }
    }

    private fun onRefreshSuccess(it: NewsList) {
        it.apply()
        viewModelScope.launch {
            listFlow.emit(PageList(it.list, it.more, PageListType.REFRESH))
        }
    }

    private fun NewsList.apply() {
        // This is qualified because the NewsList receiver has its own offset, which would shadow
        // the ViewModel field.
        this@HjStarNewsViewModel.offset = this.offset
        hasMore = this.more
    }

}

/**
 * Each request asks for 10 items. For example, after a response carrying offset 20, loadMore sends
 * NewsParam(20, num = 10).
 */
fun createParams(offset: Int): NewsParam {
    return NewsParam(
        offset, num = 10
    )
}

fun createDefaultParams(): NewsParam {
    return NewsParam(
        offset = 0, num = 10
    )
}
