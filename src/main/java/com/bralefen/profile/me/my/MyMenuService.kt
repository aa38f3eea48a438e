/*
 * Singleton request to /user/myMenu on HttpConstant.HOST that turns the response into a
 * CommonFunctionsBean.
 */
package com.bralefen.profile.me.my

import com.engine.utils.JSONUtils
import com.bralefen.bean.CommonFunctionsBean
import com.bralefen.kotlin.NoParam2
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object MyMenuService : LiveServiceNetX<CommonFunctionsBean, NoParam2>(
    "https://${HttpConstant.HOST}/user/myMenu",
    {
        /**
         * The response is turned into a string and parsed. The cast throws if fromJson returns
         * null.
         */
        val bean = JSONUtils.fromJson(CommonFunctionsBean::class.java, it.toString()) as CommonFunctionsBean
        bean
    },
    CommonFunctionsBean::class.java
)
