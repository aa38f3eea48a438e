/*
 * Builds ModelRequestListener adapters that turn callback-style results into a single Either
 * callback. Each variant maps a null response to ServerError and otherwise wraps the response in
 * Right. They differ in how failures are described and in whether the response is converted first.
 */
package com.bralefen.network

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.Request.ModelRequestListener

object ModelRequestListenerHelper {
    /**
     * Every failure becomes a plain ServerError, and the HttpError, errno and message are dropped.
     * Successful responses pass through transForm before they are wrapped.
     */
    fun <T, O> createModelRequestListener(onResult: (Either<Failure, T>) -> Unit, transForm: (O) -> T): ModelRequestListener<O> {
        return object : ModelRequestListener<O> {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: O) {
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(response: O?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    onResult(Either.Right(transForm(response as O)))
                }
            }

            override fun onAsyncResponse(bean: O?) {
            }
        }
    }

    /**
     * Keeps the failure details by letting failureFun build the Left value. A null success
     * response still yields ServerError without consulting failureFun. No conversion is applied,
     * so O is also the result type.
     */
    fun <O> createModelRequestListenerE(onResult: (Either<Failure, O>) -> Unit, failureFun: (HttpError?, Int, String?, O) -> Failure): ModelRequestListener<O> {
        return object : ModelRequestListener<O> {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: O) {
                onResult(Either.Left(failureFun(e, errno, msg, response)))
            }

            override fun onResponse(response: O?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    val result = (response as O)
                    onResult(Either.Right(result))
                }
            }

            override fun onAsyncResponse(bean: O?) {
            }
        }
    }

    /**
     * The transform is optional: without it the response is handed on as T unchanged, so O must
     * already be the type the caller expects. Failures always map to ServerError.
     */
    fun <T, O> createSimpleModelRequestListener(onResult: (Either<Failure, T>) -> Unit, transForm: ((O) -> T)? = null): ModelRequestListener<O> {
        return object : ModelRequestListener<O> {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: O) {
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(response: O?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    val t = if (transForm == null) {
                        response as T
                    } else {
                        // a null transform result falls back to the raw response
                        val transResponse = transForm(response as O)
                        val finalResponse = transResponse ?: response
                        finalResponse as T
                    }

                    onResult(Either.Right(t))
                }
            }

            override fun onAsyncResponse(bean: O?) {
            }
        }
    }
}
