/*
 * Declares a network service for the user dynamic video endpoint, taking no request parameters and
 * yielding a SelectionVideoEntity.
 */
package com.bralefen.live.selection

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.NoParam2
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object GetSelectionVideoInfoService : LiveServiceNetX<SelectionVideoEntity, NoParam2>(
    "https://${HttpConstant.HOST}/user/dynamicVideo",
    { jsonObject ->
        JSONUtils.fromJson(SelectionVideoEntity::class.java, jsonObject.toString())
    },
    SelectionVideoEntity::class.java,
    null,
    0
)
