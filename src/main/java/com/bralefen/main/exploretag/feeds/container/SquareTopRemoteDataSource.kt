/*
 * Loads the square's latest roll message and its news-and-topic list by turning callback-based
 * HTTP requests into suspend calls. Each public loader passes awaitHttpResult a lambda that starts
 * a private request with the completion callback it is given. Every failure path reports null
 * through that callback, so failure and an empty response look the same.
 */
package com.bralefen.main.exploretag.feeds.container

import com.bralefen.kotlin.NoParam2
import com.bralefen.main.exploretag.worldchat.bean.LastRollMessage
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.awaitHttpResult

internal object SquareTopRemoteDataSource {

    suspend fun loadRoll(): LastRollMessage? {
        return awaitHttpResult { complete ->
            requestRoll(complete)
        }
    }

    private fun requestRoll(
        complete: (LastRollMessage?) -> Unit,
    ): HttpTask {
        val listener = object : ModelRequestListener<LastRollMessage> {
            // Asynchronous responses are ignored; completion comes only from onResponse or
            // onFailure.
            override fun onAsyncResponse(response: LastRollMessage?) = Unit

            override fun onFailure(
                e: HttpError,
                errorCode: Int,
                errorMsg: String?,
                response: LastRollMessage?,
            ) {
                // The error, code, message and any partial response are dropped, and only null is
                // reported.
                complete(null)
            }

            override fun onResponse(model: LastRollMessage?) {
                complete(model)
            }
        }

        return HttpClient.executeAsync(
            ModelRequest(
                0,
                HttpConstant.SquareWorldChat.URL,
                listener
            )
        )
    }

    suspend fun loadNewsAndTopic(): NewsAndTopic? {
        return awaitHttpResult { complete ->
            requestNewsAndTopic(complete)
        }
    }

    /**
     * The return type is nullable because request may yield no task.
     */
    private fun requestNewsAndTopic(
        complete: (NewsAndTopic?) -> Unit,
    ): HttpTask? {
        // The Either is folded so that the left side completes with null and the right side
        // completes with the parsed result.
        return NewsAndTopicListService.request(NoParam2) { either ->
            either.fold(
                {
                    complete(null)
                },
                { result ->
                    complete(result)
                }
            )
        }
    }
}
