/*
 * Fetches focus feed data asynchronously. run builds the request from the params' offset and data
 * source and attaches a listener that turns callbacks into Either results. It then starts the
 * request with HttpClient.executeAsync. A transport failure and a null response both reach
 * onResult as Failure.ServerError.
 */
package com.bralefen.main.focus

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener

class FocusUseCase : UseCase<FocusData, FocusUseCaseParams>() {

    /**
     * Holds the in-flight request's handle; the listener clears it after reporting.
     */
    private var httpTask: HttpTask? = null

    override fun run(params: FocusUseCaseParams, onResult: (Either<Failure, FocusData>) -> Unit) {
        val request = ExploreFocusDataLoader.buildRequest(params.offset, false, params.dataSource)
        request.setListener(object : ModelRequestListener<FocusData> {
            // This callback is left empty, so results reach the caller only through onResponse and
            // onFailure.
            override fun onAsyncResponse(bean: FocusData?) {
            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, response: FocusData?) {
                onResult(Either.Left(Failure.ServerError()))
                setHttpTask(null)
            }

            override fun onResponse(response: FocusData?) {
                response?.let {
                    onResult(Either.Right(it))
                    setHttpTask(null)
                } ?: onResult(Either.Left(Failure.ServerError()))
            }

        })
        // The listener is attached before execution starts, so no callback can arrive without it.
        httpTask = HttpClient.executeAsync(request)
    }

    fun setHttpTask(httpTask: HttpTask?) {
        this.httpTask = httpTask
    }
}
