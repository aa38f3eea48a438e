/*
 * Produces the final static avatar as a square JPEG. It decodes the chosen candidate's image,
 * scales it so both sides equal the output height when needed, and compresses it into the
 * workspace's current static avatar file. All work runs on the given dispatcher, which the Context
 * constructor defaults to IO. A non-positive size, an undecodable image, a failed compression or
 * any thrown error becomes a StaticAvatarGenerationFailed result, but coroutine cancellation is
 * rethrown. The decoded and scaled bitmaps are recycled before the call returns.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarOutputSize
import com.bralefen.dynamicavatar.editor.export.EditorWorkspace
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StaticAvatarImageWriter(
    private val dispatcher: CoroutineDispatcher,
    private val bitmapDecoder: StaticAvatarBitmapDecoder,
) {
    constructor(
        context: Context,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) : this(
        dispatcher = dispatcher,
        bitmapDecoder = AndroidStaticAvatarBitmapDecoder(context.applicationContext),
    )

    suspend fun writeFinalStaticAvatar(
        selectedCandidate: StaticAvatarCandidate,
        outputSize: DynamicAvatarOutputSize,
        workspace: EditorWorkspace,
    ): StaticAvatarFinalImageResult = withContext(dispatcher) {
        try {
            // Only the target height is read; it sets both sides, so a height of 512 yields a 512
            // x 512 image.
            val outputSidePx = outputSize.targetHeightPx
            if (outputSidePx <= 0) {
                return@withContext createFailure()
            }

            val decodedBitmap = bitmapDecoder.decode(selectedCandidate.imageUri)
                ?: return@withContext createFailure()
            val outputFile = workspace.getCurrentStaticAvatarFile()
            var scaledBitmap: StaticAvatarBitmapHandle? = null

            try {
                // Scaling is skipped only when the decoded image is already square at the target
                // size; any other shape is stretched to a square.
                val outputBitmap = if (decodedBitmap.width == outputSidePx && decodedBitmap.height == outputSidePx) {
                    decodedBitmap
                } else {
                    decodedBitmap.scaledCopy(outputSidePx, outputSidePx).also {
                        scaledBitmap = it
                    }
                }

                if (outputBitmap.compressToFile(Bitmap.CompressFormat.JPEG, Quality, outputFile)) {
                    return@withContext StaticAvatarFinalImageResult.Success(outputFile)
                }

                return@withContext createFailure()
            } finally {
                // This guard keeps a handle from being recycled twice if scaledCopy returns the
                // decoded handle itself.
                if (scaledBitmap !== decodedBitmap) {
                    scaledBitmap?.recycle()
                }
                decodedBitmap.recycle()
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Throwable) {
            createFailure()
        }
    }

    private fun createFailure(): StaticAvatarFinalImageResult.Failure {
        return StaticAvatarFinalImageResult.Failure(DynamicAvatarEditorError.StaticAvatarGenerationFailed)
    }

    private class AndroidStaticAvatarBitmapDecoder(
        private val context: Context,
    ) : StaticAvatarBitmapDecoder {
        override fun decode(imageUri: Uri): StaticAvatarBitmapHandle? {
            val inputStream = context.contentResolver.openInputStream(imageUri) ?: return null
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
            return AndroidStaticAvatarBitmapHandle(bitmap)
        }
    }

    private companion object {
        /**
         * Quality 100 is the highest JPEG quality that compress accepts.
         */
        private const val Quality = 100
    }
}
