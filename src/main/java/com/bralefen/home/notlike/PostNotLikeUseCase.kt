/*
 * Hands the params and callback unchanged to the injected PostNotLikeService, so the result is
 * whatever that service reports.
 */
package com.bralefen.home.notlike

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class PostNotLikeUseCase(private val service: PostNotLikeService) : UseCase<NotLikeResult, NotLikeParams>() {

    override fun run(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit) {
        service.postNotLike(params, onResult)
    }
}
