/*
 * Turns callback-based ModelRequestListener results into a single Either callback. A non-null
 * response goes Right, while a null response or any failure goes Left with a ServerError, so the
 * error number and message are lost.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

object ModelRequestListenerHelper {

    fun <T, O> createModelRequestListener(
            onResult: (Either<Failure, T>) -> Unit,
            transForm: (O) -> T): ModelRequestListener<O> = object : ModelRequestListener<O> {

        override fun onResponse(response: O) {
            // This check means transForm is never called with null.
            if (response == null) {
                onResult(Either.Left(Failure.ServerError()))
            } else {
                onResult(Either.Right(transForm(response)))
            }
        }

        // Asynchronous responses are ignored, so results reach onResult only through onResponse or
        // onFailure.
        override fun onAsyncResponse(bean: O) {}

        override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: O?) {
            onResult(Either.Left(Failure.ServerError()))
        }

    }

    /** Falls back to the raw response when there is no [transForm] or it maps to null. */
    fun <T> createSimpleModelRequestListener(
            onResult: (Either<Failure, T>) -> Unit,
            transForm: ((T) -> T?)? = null): ModelRequestListener<T> = object : ModelRequestListener<T> {

        override fun onResponse(response: T) {
            if (response == null) {
                onResult(Either.Left(Failure.ServerError()))
            } else {
                // For example, a transform that returns null for a non-null response yields
                // Right(response), never Right(null).
                onResult(Either.Right(transForm?.invoke(response) ?: response))
            }
        }

        override fun onAsyncResponse(bean: T) {}

        override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: T?) {
            onResult(Either.Left(Failure.ServerError()))
        }

    }
}
