package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class PickTaskRewardUseCase(
    private val service: GetService<PickTaskRewardParams, PickTaskRewardResult>
) : UseCase<PickTaskRewardResult, PickTaskRewardParams>() {

    override fun run(params: PickTaskRewardParams, onResult: (Either<Failure, PickTaskRewardResult>) -> Unit) {
        service.run(params, onResult) { it }
    }
}
