package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import okhttp3.Response

/** Tells the server that the user does not like a feed (the hot cards' dislike); hands back the raw answer. */
class PostNotLikeUseCase : UseCase<Response, NotLikeParams>() {

    override fun run(params: NotLikeParams, onResult: (Either<Failure, Response>) -> Unit) {
        HttpGetHelper.requestOriginal(HttpConstant.HotCard.DISLIKECOVER, params, onResult)
    }
}
