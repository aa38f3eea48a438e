/*
 * Declares one shared service for the feeds news endpoint, whose parser turns each JSON response
 * into a NewsList.
 */
package com.bralefen.main.exploretag.news

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

class StarNewsService private constructor() :
    LiveServiceNetX<NewsList, NewsParam>(
        "https://${HttpConstant.FEEDS_HOST}/feeds/news",  //动态列表
        { jsonObject ->
            parseNewsList(jsonObject)
        },
        NewsList::class.java
    ) {

    companion object {
        /**
         * Turns the JSONObject back into a string so JSONUtils can map it onto NewsList by class.
         */
        private fun parseNewsList(jsonObject: JSONObject): NewsList {
            return JSONUtils.fromJson(NewsList::class.java, jsonObject.toString())
        }

        @JvmField
        val instance = StarNewsService()
    }

}
