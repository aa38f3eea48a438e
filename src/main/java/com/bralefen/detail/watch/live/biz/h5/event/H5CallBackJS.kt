package com.bralefen.detail.watch.live.biz.h5.event

import org.json.JSONObject

/**
 * Js的回调
 * @param method 方法
 * @param callback 回调
 * @param result 需要回调的数据
 */
data class H5CallBackJS(val method: String?, val callback: String?, val result: JSONObject?) :
    H5Call()
