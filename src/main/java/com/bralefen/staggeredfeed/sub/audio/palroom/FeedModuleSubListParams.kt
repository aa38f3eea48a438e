/*
 * Carries request parameters with defaults, and its init block copies name, offset and feed_type
 * into the inherited map when the object is built.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import com.bralefen.kotlin.Params

data class FeedModuleSubListParams(
    val name: String = "tag_pr_party",
    val offset: String = "0",
    val num: String = "0",
    val feed_type: String = "0"
) : Params() {
    init {
        name?.let { map.put("name", it) }
        offset?.let { map.put("offset", it) }
        feed_type?.let { map.put("feed_type", it) }
    }
}
