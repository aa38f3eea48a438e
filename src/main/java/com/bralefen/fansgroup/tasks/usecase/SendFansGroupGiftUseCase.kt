package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class SendFansGroupGiftUseCase(
    private val service: GetService<SendFansGroupGiftParams, SendFansGroupGiftResult>
) : UseCase<SendFansGroupGiftResult, SendFansGroupGiftParams>() {

    override fun run(params: SendFansGroupGiftParams, onResult: (Either<Failure, SendFansGroupGiftResult>) -> Unit) {
        service.run(params, onResult) { it }
    }
}
