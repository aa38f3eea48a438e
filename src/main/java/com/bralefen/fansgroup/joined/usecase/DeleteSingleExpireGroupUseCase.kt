/*
 * Deletes one expired fan group through the injected DeleteSingleExpireService. execute copies
 * anchorId and offset into the service's Params and fetches. It then maps the service's Either
 * result into this class's Result, which renames is_have_expired to hasOtherExpire. The converted
 * Either is handed to onResult.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.joined.service.DeleteSingleExpireService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class DeleteSingleExpireGroupUseCase(private val deleteService: DeleteSingleExpireService) :
    UseCase<DeleteSingleExpireGroupUseCase.Result, DeleteSingleExpireGroupUseCase.Params>() {


    /**
     * hasOtherExpire comes straight from the response's is_have_expired flag. offset is the
     * response's offset, not the one sent in Params.
     */
    data class Result(val toast: String, val hasOtherExpire: Boolean, val offset: String)


    data class Params(
        val anchorId: String,
        val offset: String
    )

    private fun toServiceParams(params: Params) =
        DeleteSingleExpireService.Params(
            params.anchorId,
            params.offset
        )

    private fun forwardResult(
        onResult: (Either<Failure, Result>) -> Unit,
        either: Either<Failure, DeleteSingleExpireService.Result>
    ) {
        onResult(either.map(this::toResult))
    }

    private fun toResult(it: DeleteSingleExpireService.Result) = Result(
        it.toast,
        it.is_have_expired,
        it.offset
    )

    override fun execute(params: Params, onResult: (Either<Failure, Result>) -> Unit) {
        // onResult is only called from inside the service callback, so the result arrives whenever
        // the service invokes it.
        deleteService.fetch(toServiceParams(params)) {
            forwardResult(onResult, it)
        }
    }


}
