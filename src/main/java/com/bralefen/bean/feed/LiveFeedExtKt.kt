/*
 * Turns a JSON object into LiveFeedExt, then fills the transient preview field by hand.
 */
@file:JvmName("LiveFeedExtKt")

package com.bralefen.bean.feed

import com.engine.utils.JSONUtils
import org.json.JSONObject

fun JSONObject?.parseLiveFeedExt(): LiveFeedExt? {
    // A null receiver returns null without parsing.
    val jsonStr = this?.toString()?.takeIf { it.isNotEmpty() } ?: return null
    return JSONUtils.fromJson(LiveFeedExt::class.java, jsonStr)?.let {
        // A missing short_video_preview key makes opt return null, and that null is passed on to
        // fromJson.
        it.copy(
            short_video_preview = ShortVideoPreviewContent.fromJson(
                this.opt("short_video_preview")
            )
        )
    }
}
