/*
 * Declares a singleton network service for the auto-live-introduce endpoint on the live host, and
 * parses each JSON response by turning it back into a string and mapping it into
 * AutoCreateContent.
 */
package com.bralefen.live.prepare.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.NoParam2
import com.bralefen.live.prepare.bean.AutoCreateContent
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object AutoCreateIntroduceService : LiveServiceNetX<AutoCreateContent, NoParam2>(
        "https://" + HttpConstant.LIVE_HOST + "/user/authorLiveSet/autoLiveIntroduce",
        { jsonObject: JSONObject ->
            JSONUtils.fromJson(AutoCreateContent::class.java, jsonObject.toString())
        },
        AutoCreateContent::class.java
)
