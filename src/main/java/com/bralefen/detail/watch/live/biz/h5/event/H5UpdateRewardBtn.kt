package com.bralefen.detail.watch.live.biz.h5.event

import org.json.JSONObject

/**
 * 设置打赏按钮
 */
data class H5UpdateRewardBtn(
    val result: JSONObject?
) : H5Call()
