/*
 * Streams a game package archive over HTTP into a staging file, and requires the byte count to
 * equal the expected size (1 byte to 64 MiB). Both download overloads go through fetchPackage to
 * streamToFile. streamToFile reports progress after each chunk, checks cancellation around every
 * read and write, and syncs the file before closing. guardIo turns local file failures into
 * STORAGE errors, while length mismatches become PACKAGE_INTEGRITY errors.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.GamePackageTransport
import com.bralefen.game.sdk.SdkError

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI

import okhttp3.Response

internal class HttpGamePackageTransport(
    private val http: ContentHttp = ContentHttp()
) : GamePackageTransport.Cancelable {

    private fun fetchPackage(
        uri: URI,
        expectedBytes: Long,
        target: File,
        progress: GamePackageTransport.Progress,
        cancellation: CancellationSignal?
    ) {
        require(expectedBytes in 1..64L * 1024 * 1024)
        http.read(uri, "application/zip", cancellation, SdkError.Code.NETWORK) {
            // The transport passes itself so that streamToFile can route file operations through
            // guardIo.
            streamToFile(expectedBytes, this, target, cancellation, progress, it)
        }
    }

    private fun streamToFile(
        expectedBytes: Long,
        transport: HttpGamePackageTransport,
        target: File,
        cancellation: CancellationSignal?,
        progress: GamePackageTransport.Progress,
        response: Response
    ) {
        val body = response.body
            ?: throw SdkError(SdkError.Code.NETWORK, "Package body is missing", true)
        val declaredLength = body.contentLength()
        // A declared length must match exactly; an unknown length (-1) is left to the count check
        // after streaming.
        if (declaredLength >= 0 && declaredLength != expectedBytes) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package length differs from catalog")
        }
        var received = 0L
        // FileOutputStream truncates any earlier content of the target, and a failure to open it
        // surfaces as STORAGE.
        transport.guardIo { openStagingStream(target) }.use { output ->
            body.byteStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    ContentHttp.checkCancelled(cancellation)
                    val read = input.read(buffer)
                    if (read < 0) break
                    ContentHttp.checkCancelled(cancellation)
                    // The chunk is rejected before it is written, so the file never holds more
                    // than expectedBytes.
                    if (read > expectedBytes - received) {
                        throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package exceeds catalog size")
                    }
                    transport.guardIo { writeChunk(output, buffer, read) }
                    received += read
                    // Progress is cumulative: after two 64 KiB chunks of a 200 KiB package, it
                    // reports 131072 of 204800.
                    progress.onBytes(received, expectedBytes)
                    ContentHttp.checkCancelled(cancellation)
                }
                if (received != expectedBytes) {
                    throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package is truncated")
                }
                ContentHttp.checkCancelled(cancellation)
                // Forces the written bytes to storage before the stream closes.
                transport.guardIo { syncStream(output) }
            }
        }
    }

    private fun openStagingStream(target: File): FileOutputStream = FileOutputStream(target)

    private fun writeChunk(
        output: FileOutputStream,
        buffer: ByteArray,
        readCount: Int
    ) {
        output.write(buffer, 0, readCount)
    }

    private fun syncStream(output: FileOutputStream) {
        output.fd.sync()
    }

    /**
     * Only an IOException from the wrapped block is translated. Failures while reading the network
     * stream are not wrapped and propagate unchanged.
     */
    private fun <T> guardIo(block: () -> T): T {
        return try {
            block()
        } catch (exception: IOException) {
            throw SdkError(SdkError.Code.STORAGE, "Cannot write package staging file", true, exception)
        }
    }

    override fun download(
        uri: URI,
        expectedBytes: Long,
        target: File,
        progress: GamePackageTransport.Progress
    ) {
        fetchPackage(uri, expectedBytes, target, progress, null)
    }

    override fun download(
        uri: URI,
        expectedBytes: Long,
        target: File,
        progress: GamePackageTransport.Progress,
        cancellation: CancellationSignal
    ) {
        fetchPackage(uri, expectedBytes, target, progress, cancellation)
    }
}
