/*
 * Fills the inherited Params query map for a dynamic feed request: num always, scene as given or
 * an empty string, and offset, topicTag and author only when non-empty.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

/**
 * DynamicFeedServiceParams
 */
data class DynamicFeedServiceParams(
    private val num: String,
    private val offset: String?,
    private val scene: String?,
    private val topicTag: String?,
    private val author: String?,
) : Params() {

    init {
        map["num"] = num
        map["scene"] = scene ?: ""
        if (!offset.isNullOrEmpty()) {
            map["offset"] = offset
        }
        // topicTag is sent under the key topic_tag.
        if (!topicTag.isNullOrEmpty()) {
            map["topic_tag"] = topicTag
        }
        if (!author.isNullOrEmpty()) {
            map["author"] = author
        }
    }
}
