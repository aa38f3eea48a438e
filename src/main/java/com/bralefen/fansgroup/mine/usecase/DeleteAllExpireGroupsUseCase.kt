/*
 * Asks the service to delete every expired group in one call and passes back only its toast text,
 * with failures forwarded unchanged through the Either; the DeleteParams argument carries nothing
 * and is not forwarded.
 */
package com.bralefen.fansgroup.mine.usecase

import com.bralefen.fansgroup.mine.service.DeleteAllExpireService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class DeleteAllExpireGroupsUseCase(private val service: DeleteAllExpireService) :
    UseCase<DeleteResult, DeleteParams>() {
    override fun run(params: DeleteParams, onResult: (Either<Failure, DeleteResult>) -> Unit) {
        service.fetch(DeleteAllExpireService.Params()) { either ->
            onResult(either.map { DeleteResult(it.toast) })
        }
    }
}
