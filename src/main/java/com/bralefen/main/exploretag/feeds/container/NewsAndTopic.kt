/*
 * Gson payload that combines news, DynamicRanks and topics; top is a var, so it can be replaced
 * after parsing.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NewsAndTopic(
    val news: News?,
    var top: DynamicRanks?,
    @SerializedName("topic_list") val topics: List<Topic>?
)
