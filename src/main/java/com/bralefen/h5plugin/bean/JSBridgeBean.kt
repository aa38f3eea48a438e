/*
 * Holds one call from the web page's JS bridge: the method name, optional callback and parameters,
 * and a later result.
 */
package com.bralefen.h5plugin.bean

import org.json.JSONObject

class JSBridgeBean(
        val method: String,
        val callback: String? = null,
        val params: JSONObject? = null
){

    //返回结果：用于通知出去
    var result:JSONObject? = null

    override fun toString(): String {
        return "JSBridgeBean(method='$method', callback=$callback, params=$params, result=$result)"
    }
}
