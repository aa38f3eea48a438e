/*
 * Fetches the families an anchor can join and turns the response into list rows. execute calls
 * GetJoinFamilyService, emitResult maps only the success side of the Either, and buildJoinList
 * puts a Tips row first. A Failure reaches onResult untouched.
 */
package com.bralefen.me.anchor.family

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.me.anchor.family.entity.AnchorFamilyListEntity

@StabilityInferred(parameters = 1)
class GetJoinFamilyInfoUseCase : UseCase<List<SealedAnchorFamily>, GetJoinFamilyService.Param>() {

    override fun execute(params: GetJoinFamilyService.Param, onResult: (Either<Failure, List<SealedAnchorFamily>>) -> Unit) {
        GetJoinFamilyService.request(params) {
            emitResult(onResult, it)
        }
    }

    private fun emitResult(onResult: (Either<Failure, List<SealedAnchorFamily>>) -> Unit, either: Either<Failure, AnchorFamilyListEntity>) {
        onResult(
            either.map {
                buildJoinList(it)
            }
        )
    }

    private fun buildJoinList(entity: AnchorFamilyListEntity): List<SealedAnchorFamily> {
        // Tips is always at index 0, so an entity with no families still yields the one-item list
        // [Tips].
        return arrayListOf<SealedAnchorFamily>(SealedAnchorFamily.Tips).apply {
            addAll(entity.toSealedFamilies())
        }
    }
}
