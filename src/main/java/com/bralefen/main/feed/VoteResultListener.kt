/*
 * Turns the vote request's callbacks into an Either result for the use case's caller. A failure
 * becomes a Left holding an ErrorFailure built from errno and msg, and a response becomes a Right.
 * Each of these paths then clears the use case's stored task.
 */
package com.bralefen.main.feed

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class VoteResultListener(
    private val onResult: (Either<Failure, VoteResult>) -> Unit,
    private val voteUseCase: VoteUseCase
) : ModelRequestListener<VoteResult> {

    override fun onAsyncResponse(response: VoteResult?) {
    }

    override fun onFailure(error: HttpError, errno: Int, msg: String?, response: VoteResult?) {
        onResult(Either.Left(ErrorFailure(errno, msg)))
        voteUseCase.setTask(null)
    }

    override fun onResponse(response: VoteResult?) {
        // A null response still counts as a failure and is reported as Failure.ServerError rather
        // than as a Right.
        if (response == null) {
            onResult(Either.Left(Failure.ServerError()))
            voteUseCase.setTask(null)
        } else {
            onResult(Either.Right(response))
            voteUseCase.setTask(null)
        }
    }
}
