/*
 * Told about each entry of an H5 registerCallback list.
 */
package com.bralefen.dispatch

import org.json.JSONObject

interface H5RegisterCallbackListener {
    fun onRegister(method: String, subCallback: String?, extra: JSONObject?)
}
