package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class KnightLoveAnchorSearchUseCase : UseCase<KnightLoveAnchorSearchResult, KnightLoveAnchorSearchParams>() {
    override fun run(
        params: KnightLoveAnchorSearchParams,
        onResult: (Either<Failure, KnightLoveAnchorSearchResult>) -> Unit
    ) {
        KnightLoveAnchorSearchService.request(params) {
            notifyResult(onResult, it)
        }
    }

    private inline fun notifyResult(
        onResult: (Either<Failure, KnightLoveAnchorSearchResult>) -> Unit,
        t: Either<Failure, KnightLoveAnchorSearchInfo>
    ) {
        // Only a success is reshaped. The lists are passed on as they came, and a Failure reaches
        // onResult unchanged.
        onResult(t.map { info ->
            val authorList = info.authorList
            val publicRoomList = info.publicRoomList
            KnightLoveAnchorSearchResult(authorList, publicRoomList)
        })
    }
}
