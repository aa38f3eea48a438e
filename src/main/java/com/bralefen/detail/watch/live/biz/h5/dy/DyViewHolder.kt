/*
 * Handles a named method call, plus params and extra params, each given as JSON.
 */
package com.bralefen.detail.watch.live.biz.h5.dy

import org.json.JSONObject

interface DyViewHolder {

    fun handleMethod(method: String?, params: JSONObject)

    fun handleParams(params: JSONObject)

    fun handleExtraParams(params: JSONObject)
}
