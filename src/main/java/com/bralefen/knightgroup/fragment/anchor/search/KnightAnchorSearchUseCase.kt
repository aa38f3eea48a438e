/*
 * Runs an anchor search by sending the params through KnightAnchorSearchService, then maps the
 * Either it returns so that the fetched info becomes a KnightAnchorSearchResult before onResult
 * receives it.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * 搜索主播
 */
class KnightAnchorSearchUseCase : UseCase<KnightAnchorSearchResult, KnightAnchorSearchParams>() {

    override fun run(params: KnightAnchorSearchParams, onResult: (Either<Failure, KnightAnchorSearchResult>) -> Unit) {
        KnightAnchorSearchService.request(params) {
            onResult(it.map { info -> info.toSearchResult() })
        }
    }


    private fun KnightAnchorSearchInfo.toSearchResult(): KnightAnchorSearchResult {
        // A null users list becomes an empty anchor list. The offset and more flag are copied from
        // the info unchanged.
        return KnightAnchorSearchResult(users?.map { it.toAnchorSearch() }?: emptyList(), offset, more)
    }
}
