/*
 * Sends an AITextParam to the AIText feed endpoint and turns each JSON response into AITexts by
 * passing its string form to JSONUtils, which binds "text_list".
 */
package com.bralefen.picturecreate.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object AITextsService :
    LiveServiceNetX<AITexts, AITextParam>(
        "https://${HttpConstant.HOST}/feeds/AIText",
        { json -> json.parseResponse() },
        AITexts::class.java,
        null,
        0
    )

private fun JSONObject.parseResponse(): AITexts {
    return JSONUtils.fromJson(AITexts::class.java, toString())
}
