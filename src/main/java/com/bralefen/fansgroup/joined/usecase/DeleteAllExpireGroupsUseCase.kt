/*
 * Deletes every expired fan group of one FansType. execute builds a new DeleteAllTypeService for
 * params.type and fetches with a default DeleteAllExpireService.Params. The callback's Either is
 * mapped so that a success keeps only its toast inside a DeleteResult, and the mapped Either goes
 * to onResult.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.mine.service.DeleteAllExpireService
import com.bralefen.fansgroup.joined.service.DeleteAllTypeService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * 删除对应type的所有过期粉丝团
 * 请求代理给对应的[DeleteAllTypeService]，然后把结果转换为[DeleteResult]返回
 */
class DeleteAllExpireGroupsUseCase : UseCase<DeleteResult, DeleteParams>() {


    private fun deliverResult(
        onResult: (Either<Failure, DeleteResult>) -> Unit,
        either: Either<Failure, DeleteAllExpireService.Result>
    ) {
        onResult(either.map(this::toDeleteResult))
    }

    private fun toDeleteResult(it: DeleteAllExpireService.Result) =
        DeleteResult(it.toast)


    override fun execute(params: DeleteParams, onResult: (Either<Failure, DeleteResult>) -> Unit) {
        // A new service instance is created on every call because the type is a constructor
        // argument. The request params carry nothing from DeleteParams.
        DeleteAllTypeService(params.type).fetch(DeleteAllExpireService.Params()) {
            deliverResult(onResult, it)
        }
    }


}
