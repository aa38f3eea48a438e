/*
 * Helpers for probing media inputs: they read retriever metadata as numbers, guess a Uri's file
 * extension and find a content Uri's byte length. Each helper returns null instead of throwing
 * when a value is missing or cannot be parsed.
 */
@file:JvmName("VideoInputValidatorKt")

package com.bralefen.dynamicavatar.editor.validation

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

internal fun MediaMetadataRetriever.extractIntMetadata(key: Int): Int? {
    return extractMetadata(key)?.toIntOrNull()
}

internal fun MediaMetadataRetriever.extractLongMetadata(key: Int): Long? {
    return extractMetadata(key)?.toLongOrNull()
}

internal fun Uri.getFileExtension(): String? {
    // The URL-based lookup comes first. If it is blank, the text after the last dot of the last
    // path segment is used: "clip.MP4" gives "MP4", while "clip." and "clip" give null.
    val mimeExtension = MimeTypeMap.getFileExtensionFromUrl(toString())
    if (!mimeExtension.isNullOrBlank()) {
        return mimeExtension
    }

    val segment = lastPathSegment ?: return null
    val dotIndex = segment.lastIndexOf('.')
    if (dotIndex < 0 || dotIndex == segment.lastIndex) {
        return null
    }

    return segment.substring(dotIndex + 1).takeIf { it.isNotBlank() }
}

internal fun ContentResolver.getContentLength(uri: Uri): Long? {
    try {
        // A positive descriptor length is returned at once. A null descriptor or a zero length
        // falls through to the size query, but an exception while opening returns null without
        // querying.
        openAssetFileDescriptor(uri, "r")?.use { descriptor ->
            if (descriptor.length > 0L) {
                return descriptor.length
            }
        }
    } catch (e: Exception) {
        return null
    }
    // The descriptor reported no usable length; ask the provider's size column instead.
    return try {
        query(
            uri,
            arrayOf(OpenableColumns.SIZE),
            null,
            null,
            null
        )?.use { cursor ->
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (sizeIndex >= 0 && cursor.moveToFirst() && !cursor.isNull(sizeIndex)) {
                cursor.getLong(sizeIndex).takeIf { it > 0L }
            } else {
                null
            }
        }
    } catch (e: Exception) {
        null
    }
}
