package com.bralefen.main.focus.newui

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.NoParam2
import com.bralefen.main.focus.newui.bean.FocusAndCollectEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

/**
 * Takes no parameters, and the whole response JSON is turned back into a string for JSONUtils.fromJson.
 */
object FocusAndCollectService :
    LiveServiceNetX<FocusAndCollectEntity, NoParam2>(
        url = "https://${HttpConstant.j}/Feeds/FollowLiving",
        parse = { jsonObject ->
            JSONUtils.fromJson(FocusAndCollectEntity::class.java, jsonObject.toString())
        }, FocusAndCollectEntity::class.java,
        method = 0
    )
