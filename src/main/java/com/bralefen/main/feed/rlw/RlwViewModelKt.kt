package com.bralefen.main.feed.rlw

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/**
 * Hands a page's answer to the screen: a success becomes a [PageList] of the items that
 * [mapPageResult] makes of it (with [hasMore] telling whether a next page follows), a failure a
 * [PageFailure]; both carry [pageListType].
 */
fun <T, R> RlwViewModel<T>.handlePageResult(
    either: Either<Failure, R>,
    pageListType: PageListType,
    mapPageResult: (R) -> List<T>,
    hasMore: (R) -> Boolean
) {
    either.fold({ failure ->
        getPageFailure().postValue(PageFailure(pageListType, failure))
    }, { result ->
        getPageList().postValue(PageList(mapPageResult(result), hasMore(result), pageListType))
    })
}
