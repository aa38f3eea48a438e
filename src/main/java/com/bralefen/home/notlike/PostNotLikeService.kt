package com.bralefen.home.notlike

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/**
 * Tells the server that the user doesn't like a card of the hot list.
 */
interface PostNotLikeService {
    fun postNotLike(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit)
}
