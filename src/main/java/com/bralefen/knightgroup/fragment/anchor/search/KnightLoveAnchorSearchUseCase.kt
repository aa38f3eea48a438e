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
        // Only a success is reshaped. A list the reply left out becomes an empty list, and a
        // Failure reaches onResult unchanged.
        onResult(t.map { info ->
            val authorList = info.authorList ?: emptyList()
            val publicRoomList = info.publicRoomList ?: emptyList()
            KnightLoveAnchorSearchResult(authorList, publicRoomList)
        })
    }
}
