package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.SdkError

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The SDK's one GET for content (catalogs and packages): the response of a 2xx answer is handed
 * to the reader, a cancellation cancels the call, and every other failure becomes [errorCode].
 */
internal class ContentHttp(
    private val client: OkHttpClient = sharedClient
) {

    /**
     * Failures of the connection and non-2xx answers are retryable; an [SdkError] of the reader
     * passes unchanged. A cancelled signal ends the call as CANCELLED.
     */
    fun <T> read(
        uri: URI,
        accept: String,
        cancellation: CancellationSignal?,
        errorCode: SdkError.Code,
        reader: (Response) -> T
    ): T {
        checkCancelled(cancellation)
        val request = Request.Builder()
            .url(uri.toString())
            .header("Accept", accept)
            .get()
            .build()
        val call = client.newCall(request)
        cancellation?.onCancel(Runnable { call.cancel() })
        try {
            call.execute().use { response ->
                checkCancelled(cancellation)
                if (!response.isSuccessful) {
                    throw SdkError(errorCode, "Content request failed with HTTP ${response.code}", true)
                }
                return reader(response)
            }
        } catch (error: SdkError) {
            throw error
        } catch (error: IOException) {
            checkCancelled(cancellation)
            throw SdkError(errorCode, "Content connection failed", true, error)
        }
    }

    companion object {
        private val sharedClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        /** Throws CANCELLED once the signal is cancelled; a null signal never cancels. */
        @JvmStatic
        fun checkCancelled(cancellation: CancellationSignal?) {
            if (cancellation != null && cancellation.isCancelled) {
                throw SdkError(SdkError.Code.CANCELLED, "Operation was cancelled")
            }
        }
    }
}
