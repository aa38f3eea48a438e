/*
 * Declares a singleton network service for the author live-setting info endpoint on the live host,
 * and parses each JSON response by turning it back into a string and mapping it into
 * PrepareLiveSetting.
 */
package com.bralefen.live.prepare.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.NoParam2
import com.bralefen.live.prepare.bean.PrepareLiveSetting
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object PrepareLivingSettingService : LiveServiceNetX<PrepareLiveSetting, NoParam2>(
        "https://" + HttpConstant.LIVE_HOST + "/user/authorLiveSet/info",
        { jsonObject: JSONObject ->
            JSONUtils.fromJson(PrepareLiveSetting::class.java, jsonObject.toString())
        },
        PrepareLiveSetting::class.java
)
