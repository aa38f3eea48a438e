/*
 * Binds the recommended-user URL to a parser that turns each JSON response into NewDynamicCommon
 * through JSONUtils; NewRequestUtil.getRecommend calls it.
 */
package com.bralefen.main.focus.newui

import com.engine.utils.JSONUtils
import com.bralefen.main.focus.newui.bean.NewDynamicCommon
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object RecommendUserService : LiveServiceNetX<NewDynamicCommon, RecommendUserParam>(
    "https://${HttpConstant.HOST}/Feeds/RecUser",
    { jsonObject -> JSONUtils.fromJson(NewDynamicCommon::class.java, jsonObject.toString()) },
    NewDynamicCommon::class.java,
    method = 0
)
