/*
 * Data-class H5Call event wrapping the intimacy JSON that is sent to JS.
 */
package com.bralefen.detail.watch.live.biz.h5.event

import org.json.JSONObject

/**
 * 亲密度信息发给js
 */
data class H5UserIntimacyToJSEvent(
    val intimacyToH5JSON: JSONObject
) : H5Call() {

    override fun toString(): String {
        return "H5UserIntimacyToJSEvent(intimacyToH5JSON=$intimacyToH5JSON)"
    }
}
