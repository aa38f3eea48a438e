/*
 * Sends a dislike request through HttpGetHelper to the hot card dislike endpoint. The raw response
 * is then turned into a NotLikeResult for the caller's callback.
 */
package com.bralefen.home.notlike

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import okhttp3.Response

object  PostNotLikeServiceImpl:PostNotLikeService{

    private fun dispatchResult(onResult: (Either<Failure, NotLikeResult>) -> Unit, either: Either<Failure, Response>) {

        // Failures pass through unchanged. Any successful Response becomes a NotLikeResult with
        // the fixed tip "not success", and its body is never read.
        onResult(either.map(::notSuccessResult))
    }

    private fun notSuccessResult(response: Response): NotLikeResult {
        return NotLikeResult("not success")
    }

    override fun postNotLike(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit) {
        HttpGetHelper.requestOriginal(HttpConstant.HotCard.DISLIKECOVER, params) { either -> dispatchResult(onResult, either) }
    }
}
