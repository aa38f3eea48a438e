/*
 * Deletes one expired group for an anchor and turns the service reply into a small Result holding
 * a toast, whether other expired groups remain, and an offset. Params are converted into the
 * service's own params type, and any failure passes through the Either untouched.
 */
package com.bralefen.fansgroup.mine.usecase

import com.bralefen.fansgroup.mine.service.DeleteSingleExpireService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class DeleteSingleExpireGroupUseCase(private val deleteService: DeleteSingleExpireService) :
    UseCase<DeleteSingleExpireGroupUseCase.Result, DeleteSingleExpireGroupUseCase.Params>() {
    /**
     * anchorId picks the group to delete, and offset is passed straight through to the service.
     */
    data class Params(val anchorId: String, val offset: Int)

    data class Result(
        val toast: String,
        val hasOtherExpire: Boolean,
        val offset: Int
    )

    override fun run(params: Params, onResult: (Either<Failure, Result>) -> Unit) {
        deleteService.fetch(params.toServiceParams()) { either ->
            onResult(either.map {
                Result(
                    toast = it.toast,
                    hasOtherExpire = it.is_have_expired,
                    offset = it.offset
                )
            })
        }
    }

    private fun Params.toServiceParams() =
        DeleteSingleExpireService.Params(
            anchorId = this.anchorId,
            offset = this.offset
        )
}
