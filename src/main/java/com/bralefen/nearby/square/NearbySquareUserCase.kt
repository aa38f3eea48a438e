/*
 * Fetches a page of nearby square entries through GetNearbySquareService and hands the result to
 * the caller's callback. On success, every item whose uid is in params.currentSquare is dropped
 * first; failures pass through unchanged. The filter changes the received entity in place and
 * returns that same object.
 */
package com.bralefen.nearby.square

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class NearbySquareUserCase : UseCase<NearbySquareEntity, GetNearbySquareParams>() {

    override fun run(
        params: GetNearbySquareParams,
        onResult: (Either<Failure, NearbySquareEntity>) -> Unit
    ) {
        GetNearbySquareService.request(params) { either ->
            notifyResult(onResult, params, either)
        }
    }

    private fun notifyResult(
        onResult: (Either<Failure, NearbySquareEntity>) -> Unit,
        params: GetNearbySquareParams,
        either: Either<Failure, NearbySquareEntity>
    ) {
        onResult(either.map {
            it.excludeBlockedUids(params)
        })
    }

    private fun NearbySquareEntity.excludeBlockedUids(params: GetNearbySquareParams) : NearbySquareEntity {
        // A set makes each uid check a hash lookup; with currentSquare [a, b], items a, b, c
        // become just c.
        val blockedUids = params.currentSquare.toSet()
        // A missing list is left as it is
        this.list?.let { items ->
            this.list = items.filterNot { blockedUids.contains(it.uid) }
        } ?: emptyList<NearbySquareEntity.NearbySquareItemInfo>()
        return this
    }
}
