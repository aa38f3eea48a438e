/*
 * Applies to join a group chat by handing the params to the injected service. The service's result
 * is passed through unchanged as an ApplyGroupChatResult.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ApplyGroupChatUseCase(private val service: GetService<ApplyGroupChatParams, ApplyGroupChatResult>): UseCase<ApplyGroupChatResult, ApplyGroupChatParams>() {
    override fun run(params: ApplyGroupChatParams, onResult: (Either<Failure, ApplyGroupChatResult>) -> Unit) {
        // The identity transform makes the service's generic T equal to ApplyGroupChatResult.
        service.run(params, onResult) {
            it
        }
    }
}
