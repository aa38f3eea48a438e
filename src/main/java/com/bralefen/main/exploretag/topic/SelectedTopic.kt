/*
 * Describes one topic's detail record as a BaseFeed; every field is nullable.
 */
package com.bralefen.main.exploretag.topic

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bralefen.bean.feed.BaseFeed

@Keep
data class SelectedTopic(
    val topic: String?,
    val rule: String?,
    val watchNum: Int?,
    val total: String?,
    val title: String?,
    val tag: String?,
    @SerializedName("post_status")
    val postStatus: Boolean?
) : BaseFeed()
