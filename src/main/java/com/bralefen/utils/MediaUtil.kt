/*
 * Inspects local media files. It sniffs the leading bytes of a file to guess its MIME type or a
 * file extension, and reads track formats with MediaExtractor to build a MediaInfo or VideoInfo.
 * Each method handles read failures itself: the MIME and extension helpers log the error,
 * getMediaInfo returns null, and the time taken is logged.
 */
package com.bralefen.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection

object MediaUtil {
    fun getMimeType(mUri: String):String? {
        var mime: String? = null
        val start = System.currentTimeMillis()
        try {
            val fileIS = FileInputStream(File(mUri))
            // guessContentTypeFromStream needs a stream that supports mark and reset, which the
            // BufferedInputStream provides. use closes it, and with it the file stream.
            val bufIs = BufferedInputStream(fileIS)
            // Null when the header matches no known type. Also null when the file can't be opened,
            // since the catch leaves mime unset.
            mime = bufIs.use { URLConnection.guessContentTypeFromStream(it) }
            LogUtils.d("--getMIMEType--", "mime:$mime")
        } catch (ex: Exception) {
            LogUtils.d("--getMIMEType--", "err:" + ex.message)
        }
        val diff = System.currentTimeMillis() - start
        LogUtils.d("--getMIMEType--", "diff:$diff")
        return mime
    }

    fun guessExtension(mUri: String, defaultExtension: String?):String? {
        var extension:String? = null
        val start = System.currentTimeMillis()
        try {
            val fileIS = FileInputStream(File(mUri))
            val bufIs = BufferedInputStream(fileIS)
            val mime = bufIs.use { URLConnection.guessContentTypeFromStream(it) }
            // Only these six MIME types map to an extension. Any other type, null, or a read error
            // leaves extension null.
            when (mime) {
                "image/vnd.fpx" -> {
                    extension = "fpx"
                }
                "image/jpeg" -> {
                    extension = "jpg"
                }
                "image/gif" -> {
                    extension = "gif"
                }
                "image/png" -> {
                    extension = "png"
                }
                "image/x-bitmap" -> {
                    extension = "xbm"
                }
                "image/x-pixmap" -> {
                    extension = "xpm"
                }
            }
            LogUtils.d("--getMIMEType--", "mime:$mime")
        } catch (ex: Exception) {
            LogUtils.d("--getMIMEType--", "err:" + ex.message)
        }
        // Both null and an empty result fall back to defaultExtension, which may itself be null.
        if(extension.isNullOrEmpty()) {
            extension = defaultExtension
        }
        LogUtils.d("--getMIMEType--", "suffix:$extension")
        val diff = System.currentTimeMillis() - start
        LogUtils.d("--getMIMEType--", "diff:$diff")
        return extension
    }

    /**
     * Reads the tracks of the media file at path: null when it can't be read. The first video track
     * makes it a VideoInfo (its MIME type is the encoding); otherwise the first track's MIME type.
     */
    fun getMediaInfo(path: String): MediaInfo? {
        val extractor = android.media.MediaExtractor()
        return try {
            extractor.setDataSource(path)
            // durationUs keeps the longest track's duration in microseconds. For example, tracks
            // of 4,000,000 and 5,000,000 µs give 5,000,000 µs, which becomes 5000 ms below.
            var durationUs = 0L
            var channels = 0
            var sampleRate = 0
            var encoding: String? = null
            var video: android.media.MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(android.media.MediaFormat.KEY_MIME)
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION)) {
                    durationUs = maxOf(durationUs, format.getLong(android.media.MediaFormat.KEY_DURATION))
                }
                // Channels and sample rate come from the first audio track that reports a channel
                // count. A later audio track can still fill them if an earlier one lacked
                // KEY_CHANNEL_COUNT.
                if (mime?.startsWith("audio/") == true && channels == 0) {
                    if (format.containsKey(android.media.MediaFormat.KEY_CHANNEL_COUNT)) channels = format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT)
                    if (format.containsKey(android.media.MediaFormat.KEY_SAMPLE_RATE)) sampleRate = format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE)
                }
                // The first video track wins the encoding even if an earlier audio track had
                // already set it. Without a video track, encoding stays the first track's MIME.
                if (mime?.startsWith("video/") == true && video == null) {
                    video = format
                    encoding = mime
                }
                if (encoding == null) encoding = mime
            }
            // A file with no tracks gives null. A video track missing width or height makes
            // getInteger throw, and the catch then returns null too.
            if (extractor.trackCount == 0) return null
            val v = video
            if (v != null) {
                VideoInfo(durationUs / 1000, channels, sampleRate, encoding,
                    v.getInteger(android.media.MediaFormat.KEY_WIDTH), v.getInteger(android.media.MediaFormat.KEY_HEIGHT))
            } else {
                MediaInfo(durationUs / 1000, channels, sampleRate, encoding)
            }
        } catch (e: Exception) {
            null
        } finally {
            // The extractor is released on every path, including the early null return and the
            // catch.
            extractor.release()
        }
    }
}
