/*
 * Fetches the current live cover data from the cover-info endpoint and turns the asynchronous HTTP
 * callback into one Either result for the caller. execute builds a ModelRequest whose listener
 * reports through onResult, then hands it to HttpClient.executeAsync; params is never read, so
 * every call sends the same request.
 */
package com.bralefen.live.newlivecover

import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

class LiveCoverInfoUseCase : UseCase<LiveCoverInfoResult, LiveCoverInfoParams>() {
    override fun execute(params: LiveCoverInfoParams, onResult: (result: Either<Failure, LiveCoverInfoResult>) -> Unit) {
        val request = ModelRequest<LiveCoverData>(1, HttpConstant.LiveCover.COVER_INFO, object : ModelRequestListener<LiveCoverData> {
            override fun onResponse(response: LiveCoverData?) {
                // A successful callback with no body is still reported as a server error, so a
                // Right always carries a non-null LiveCoverData.
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    onResult(Either.Right(LiveCoverInfoResult(true, response)))
                }
            }

            override fun onAsyncResponse(response: LiveCoverData?) {
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: LiveCoverData?) {
                onResult(Either.Left(MessageFailure(msg ?: "")))
            }
        })
        HttpClient.executeAsync(request)
    }
}
