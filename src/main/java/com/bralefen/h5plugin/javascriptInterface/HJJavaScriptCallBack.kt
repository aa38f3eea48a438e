package com.bralefen.h5plugin.javascriptInterface

import android.app.Activity
import org.json.JSONObject

/**
 * The host of a page that HJJavaScriptInterface answers through: a result goes back to the page
 * under the callback name the page gave, and the host's activity runs the page's native commands.
 */
interface HJJavaScriptCallBack {
    fun callbackJS(callback: String?, result: JSONObject?)

    fun getActivity(): Activity?
}
