/*
 * Classifies a preview media link as MKV, MP3 or unknown from its declared type prefix or its URL
 * extension.
 */
package com.bralefen.musicplayer.outroom

import java.util.Locale

internal data class PreviewMediaResource(
    val url: String,
    val fileType: String,
) {
    val kind: PreviewMediaKind
        get() {
            val normalizedType = fileType.lowercase(Locale.US)
            // Drop fragment and query before checking the file extension
            val normalizedPath = url.substringBefore('#').substringBefore('?').lowercase(Locale.US)
            return when {
                // MKV is tested first, so type "mkv" with a ".mp3" URL still yields MKV_DUAL;
                // either signal alone is enough.
                normalizedType.startsWith("mkv") || normalizedPath.endsWith(".mkv") -> PreviewMediaKind.MKV_DUAL
                normalizedType.startsWith("mp3") || normalizedPath.endsWith(".mp3") -> PreviewMediaKind.MP3_ORIGINAL
                else -> PreviewMediaKind.UNKNOWN
            }
        }
}
