/*
 * Binds the feeds host's topicDetail endpoint to SelectedTopic results, requested with a
 * TopicParam.
 */
package com.bralefen.main.exploretag.topic

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

/**
 * parse turns the response JSONObject back into a string, has JSONUtils build a SelectedTopic,
 * then casts it.
 */
object SelectedTopicService : LiveServiceNetX<SelectedTopic, TopicParam>(
    url = "https://${HttpConstant.FEEDS_HOST}/feeds/topicDetail",
    parse = { jsonObject: JSONObject ->
        JSONUtils.fromJson(
            SelectedTopic::class.java,
            jsonObject.toString()
        ) as SelectedTopic
    },
    clazz = SelectedTopic::class.java,
    method = 0
)
