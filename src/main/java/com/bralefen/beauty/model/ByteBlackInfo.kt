/*
 * Reads a JSON object into a minimum SDK value and two flags. Each flag comes from
 * BlackWhiteList.isInList on the matching list string, and only the parse call ever changes these
 * values.
 */
package com.bralefen.beauty.model

import android.text.TextUtils

import com.bralefen.cloudcontrol.BlackWhiteList

import org.json.JSONObject

class ByteBlackInfo {
    var minSdk: Int = 0
        private set

    var blackListed: Boolean = false
        private set

    var whiteListed: Boolean = false
        private set

    fun parse(json: JSONObject) {
        // optInt returns 0 when the "minsdk" key is missing or not a number, so minSdk becomes 0
        // in that case.
        try {
            minSdk = json.optInt("minsdk")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val blackString = json.optString("black_list")
        val whiteString = json.optString("white_list")

        // optString gives "" for a missing key, so a missing or empty list leaves that flag
        // unchanged, including a value set by an earlier parse.
        if (!TextUtils.isEmpty(blackString)) {
            blackListed = BlackWhiteList.isInList(blackString)
        }
        if (!TextUtils.isEmpty(whiteString)) {
            whiteListed = BlackWhiteList.isInList(whiteString)
        }
    }
}
