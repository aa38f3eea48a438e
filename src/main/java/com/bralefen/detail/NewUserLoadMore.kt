/*
 * Loads further new-user live feeds through a network service built once per instance. Each
 * loadMore sends the tag value held in cursor, the current offset and the page size. It then
 * records the response's more flag and offset and passes on only the LiveFeed entries.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.main.newuserhelper.GetNewUserLiveUseCase
import com.bralefen.main.newuserhelper.NewUserUseCaseServiceParams
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

class NewUserLoadMore(private val newUserParams: NewUserParams) : WatchesListLoadMore() {

    var hasMore = newUserParams.more

    private var cursor = newUserParams.param.tagApi
    private var pageSize = newUserParams.param.num
    var offset = newUserParams.param.offset

    private val parser = NewUserLiveData.NewUserLiveParser()

    private val service = LiveServiceNet<NewUserLiveData, NewUserUseCaseServiceParams>(
        HttpConstant.FEED.GetNewUserLiveFeeds,
        parser::parse,
        NewUserLiveData::class.java
    )

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun loadMore(
        onResult: (Either<Failure, List<LiveFeed>>) -> Unit
    ) {
        val params = NewUserUseCaseServiceParams(cursor, offset, pageSize)
        GetNewUserLiveUseCase(service).execute(params) { result ->
            onResult(
                result.map {
                    hasMore = it.more
                    // A missing or non-numeric offset, such as "abc", keeps the previous value, so
                    // the next request reuses it.
                    val newOffset = it.offset?.toIntOrNull() ?: offset
                    offset = newOffset
                    // Null feeds give an empty list, and entries of any other type are dropped.
                    return@map it.feeds.orEmpty().filterIsInstance<LiveFeed>()
                }
            )
        }
    }
}
