/*
 * Requests a month ranking for the given params and removes from the returned entity each room
 * whose id already appears among the ranked rows in params.items, then passes the result to the
 * callback.
 */
package com.bralefen.bossclub.rank.rankmonth

import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class RankMonthUseCase : UseCase<ProomRankEntity, RankMonthParams>() {
    override fun run(params: RankMonthParams, onResult: (Either<Failure, ProomRankEntity>) -> Unit) {
        RankMonthService.request(params) {
            // The entity is changed in place through apply, so the value handed on is the same
            // object with a narrowed rankInfo.
            val result = it.map { entity ->
                entity.apply {
                    // Drop rooms that are already present in the current list
                    val ids = params.items
                            .mapNotNull { data -> (data as? SealedProomRankMonth.ProomRankMonth)?.roomId }
                            .toSet()
                    // Tip rows carry no room id and add nothing to ids; a null rankInfo stays
                    // null, and entries without a room id never match, so they are kept.
                    rankInfo = rankInfo?.filter { !ids.contains(it.roomInfo?.roomId) }
                }
            }
            onResult(result)
        }
    }
}
