/*
 * Downloads a catalog document over HTTP into memory through ContentHttp. It enforces a
 * caller-given size cap of at most 512 KiB and honours an optional cancellation signal. Both load
 * overloads go through fetchCatalog, which passes the response to readLimitedBody.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.CatalogProvider
import com.bralefen.game.sdk.SdkError

import java.io.ByteArrayOutputStream
import java.net.URI

import okhttp3.Response

internal class HttpCatalogProvider(
    private val http: ContentHttp = ContentHttp()
) : CatalogProvider.Cancelable {

    private fun fetchCatalog(
        uri: URI,
        maximumBytes: Int,
        cancellation: CancellationSignal?
    ): ByteArray {
        require(maximumBytes in 1..512 * 1024)
        return http.read(uri, "application/json", cancellation, SdkError.Code.CATALOG_NETWORK) {
            readLimitedBody(maximumBytes, cancellation, it)
        }
    }

    private fun readLimitedBody(
        maximumBytes: Int,
        cancellation: CancellationSignal?,
        response: Response
    ): ByteArray {
        val body = response.body
            ?: throw SdkError(SdkError.Code.CATALOG_FORMAT, "Catalog body is missing")
        val declaredLength = body.contentLength()
        // A declared length over the cap fails before any reading; an unknown length (-1) is left
        // to the streaming check.
        if (declaredLength > maximumBytes) {
            throw SdkError(SdkError.Code.CATALOG_FORMAT, "Catalog exceeds size limit")
        }
        val output = ByteArrayOutputStream()
        body.byteStream().use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                ContentHttp.checkCancelled(cancellation)
                val read = input.read(buffer)
                if (read < 0) break
                // The chunk is compared with the remaining room rather than added first. With a
                // 1000-byte cap and 900 bytes held, a 200-byte chunk is rejected.
                if (read > maximumBytes - output.size()) {
                    throw SdkError(SdkError.Code.CATALOG_FORMAT, "Catalog exceeds size limit")
                }
                output.write(buffer, 0, read)
            }
        }
        // An empty body is rejected, and so is one whose real length differs from a declared
        // length, even when it is under the cap.
        if (output.size() == 0 || (declaredLength >= 0 && declaredLength != output.size().toLong())) {
            throw SdkError(SdkError.Code.CATALOG_FORMAT, "Catalog size is invalid")
        }
        return output.toByteArray()
    }

    override fun load(uri: URI, maximumBytes: Int): ByteArray = fetchCatalog(uri, maximumBytes, null)

    override fun load(uri: URI, maximumBytes: Int, cancellation: CancellationSignal): ByteArray =
        fetchCatalog(uri, maximumBytes, cancellation)
}
