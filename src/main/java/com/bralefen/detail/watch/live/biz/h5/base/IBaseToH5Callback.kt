/*
 * Single callback that passes a method name, a callback name and a JSON result.
 */
package com.bralefen.detail.watch.live.biz.h5.base

import org.json.JSONObject

/**
 * 详情页，相关h5的回调接口
 */
interface IBaseToH5Callback {

    fun onH5Callback(method:String?, callback:String?, jsCallbackResult: JSONObject?)

}
