/*
 * Declares the square feed endpoint as a singleton network service whose responses become
 * NewsAndTopic; the parser turns the received JSON back into a string and maps that string through
 * JSONUtils.
 */
package com.bralefen.main.exploretag.feeds.container

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.NoParam2
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object NewsAndTopicListService :
    LiveServiceNetX<NewsAndTopic, NoParam2>(
        url = "https://${HttpConstant.FEEDS_HOST}/Feeds/Square",
        parse = ::parseNewsAndTopic,
        clazz = NewsAndTopic::class.java,
        method = 0
    )

private fun parseNewsAndTopic(jsonObject: JSONObject): NewsAndTopic {
    val string = jsonObject.toString()
    return JSONUtils.fromJson(NewsAndTopic::class.java, string)
}
