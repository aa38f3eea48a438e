/*
 * Process-wide settings that rewrite gift resource urls onto a CDN prefix. replaceUrl changes
 * nothing until setReplaceEnabled(true) and a non-empty setCdnPrefix have both been called; until
 * then, every url comes back unchanged.
 */
package com.bralefen.video_render.utils

import android.net.Uri
import android.text.TextUtils

object GiftUtils {
    private var cdnPrefix: String = ""
    private var replaceEnabled: Boolean = false

    fun setCdnPrefix(cdn: String) {
        cdnPrefix = cdn
    }

    fun setReplaceEnabled(enable: Boolean) {
        replaceEnabled = enable
    }

    /**
     * Rewrites a gift resource url onto the configured prefix when replacement is enabled.
     */
    fun replaceUrl(url: String): String {
        if (!TextUtils.isEmpty(url) &&
            url.contains("gift.s3.example") &&
            replaceEnabled && cdnPrefix.isNotEmpty()
        ) {
            val cdn = cdnPrefix
            if (!TextUtils.isEmpty(cdn)) {
                val uri = Uri.parse(url)
                val host = uri.host
                val path = uri.encodedPath
                val query = uri.encodedQuery
                var result: String? = cdn + host
                if (!TextUtils.isEmpty(path)) {
                    result += path
                }
                if (!TextUtils.isEmpty(query)) {
                    result += "?$query"
                }
                return result ?: url
            }
        }
        return url
    }
}
