package com.bralefen.h5plugin.javascriptInterface

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads setHorizontalScrollDisabled's arguments:
 * {"method":"setHorizontalScrollDisabled","callback":"callback","params":{"disabled":true}}.
 */
object HorizontalScrollDisabledArgs {

    /**
     * Answers the disabled flag; null args, bad JSON, a missing params object or a missing or
     * non-boolean flag throw IllegalArgumentException.
     */
    @JvmStatic
    fun parseDisabled(args: String?): Boolean {
        if (args == null) throw IllegalArgumentException("no arguments")
        val json = try {
            JSONObject(args)
        } catch (e: JSONException) {
            throw IllegalArgumentException("bad arguments", e)
        }
        val params = json.optJSONObject("params") ?: throw IllegalArgumentException("no params")
        return params.opt("disabled") as? Boolean ?: throw IllegalArgumentException("no disabled flag")
    }
}
