/*
 * Binds the service to getMainExtendData on HttpConstant.HOST. Its parser turns the response
 * JSONObject back into a string and hands it to JSONUtils to build MainExtendData.
 */
package com.bralefen.main.drawer

import com.engine.utils.JSONUtils
import com.bralefen.bean.drawer.MainExtendData
import com.bralefen.kotlin.NoParam2
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object MainExtendService : LiveServiceNetX<MainExtendData, NoParam2>(
    "https://${HttpConstant.HOST}/user/getMainExtendData",
    { json: JSONObject ->
        JSONUtils.fromJson(MainExtendData::class.java, json.toString())
    },
    MainExtendData::class.java
)
