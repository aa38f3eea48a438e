/*
 * Asks GetApplyListService for the apply list and reduces the answer to a Boolean. The caller's
 * callback runs from inside the service's callback, so its timing and thread follow the service's.
 */
package com.bralefen.fansgroup

import com.bralefen.fansgroup.GetApplyListService.ApplyEntity
import com.bralefen.fansgroup.GetApplyListService.Param
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class CheckApplyListUseCase(private val service: GetApplyListService) : UseCase<Boolean, Param>() {
    override fun execute(params: Param, onResult: (Either<Failure, Boolean>) -> Unit) {
        checkApplyList(params, onResult)
    }

    private fun checkApplyList(params: Param, callback: (Either<Failure, Boolean>) -> Unit) {
        service.request(params) {
            result ->
            filterAndDeliver(callback, result)
        }
    }

    companion object {
        // Maps the loaded entity to its boolean flag before handing the result on
        private fun filterAndDeliver(callback: (Either<Failure, Boolean>) -> Unit, either: Either<Failure, ApplyEntity>) {
            var result = either.map(::isEntityValid)
            callback(result)
        }

        /**
         * Only the entity's success field decides the Boolean; no other field of ApplyEntity is
         * read.
         */
        private fun isEntityValid(entity: ApplyEntity): Boolean {
            return entity.success
        }
    }
}
