/*
 * Builds a VideoInputProbe for a URI by combining content-resolver facts (MIME type, extension,
 * size) with container metadata read through MediaMetadataRetriever.
 */
package com.bralefen.dynamicavatar.editor.validation

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.IOException

class AndroidVideoInputInspector: VideoInputInspector {
    @Throws(IOException::class)
    override fun inspect(context: Context, uri: Uri): VideoInputProbe {
        val resolver = context.contentResolver
        val contentMimeType = resolver.getType(uri)
        val fileExtension = uri.getFileExtension()
        // The resolver-derived values are read before the retriever opens the source, so they are
        // still available for the fallback probe if extraction fails.
        val fileSizeBytes = resolver.getContentLength(uri)

        val retriever = MediaMetadataRetriever()
        // A RuntimeException from setDataSource or any extraction becomes a probe with
        // metadataAvailable = false that keeps only the resolver fields, instead of propagating to
        // the caller.
        return try {
            retriever.setDataSource(context, uri)
            // hasVideo is true only when the retriever reports "yes" in any letter case; any other
            // reported value gives false, and an absent key leaves it null.
            VideoInputProbe(
                contentMimeType = contentMimeType,
                mediaMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                fileExtension = fileExtension,
                durationMs = retriever.extractLongMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
                fileSizeBytes = fileSizeBytes,
                widthPx = retriever.extractIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                heightPx = retriever.extractIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                rotationDegrees = retriever.extractIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
                hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)?.equals("yes", ignoreCase = true),
                metadataAvailable = true,
            )
        } catch (e: RuntimeException) {
            VideoInputProbe(
                contentMimeType = contentMimeType,
                fileExtension = fileExtension,
                fileSizeBytes = fileSizeBytes,
                metadataAvailable = false,
            )
        } finally {
            // Release runs on both the success and fallback paths, so the retriever is freed even
            // when reading throws.
            retriever.release()
        }
    }
}
