// Written for the build: the first commit lacks it. Answers a page's getParameters call with the
// app's common request parameters (HttpUtils.getCommonParamsMap) as one JSON object.
package com.bralefen.dispatch

import com.bralefen.network.HttpUtils
import com.bralefen.webview.CommonWebView
import org.json.JSONObject

class H5ParamsManager(private val webView: CommonWebView?) {

    fun getParameters(callback: String?, args: JSONObject?) {
        webView?.callbackJS(callback, JSONObject(HttpUtils.getCommonParamsMap() as Map<*, *>))
    }
}
