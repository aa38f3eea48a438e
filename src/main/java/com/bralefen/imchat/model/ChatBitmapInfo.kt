/*
 * Image message data read from JSON. An object is returned only when it has enough data to display
 * and open.
 */
package com.bralefen.imchat.model

import android.text.TextUtils
import org.json.JSONObject

class ChatBitmapInfo {
    var url: String? = null
    var width = 0
    var height: Int = 0
    var scheme: String? = null
    var chatSender: String? = null

    companion object {
        /**
         * Returns null both when the string is not valid JSON and when fromJson rejects the
         * content.
         */
        fun parse(jsonStr: String): ChatBitmapInfo? {
            var info: ChatBitmapInfo? = null
            try {
                info = fromJson(JSONObject(jsonStr))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return info
        }

        /**
         * Returns null for a null object, on any parsing exception, or when the validity check at
         * the end fails.
         */
        fun fromJson(json: JSONObject?): ChatBitmapInfo? {
            var info: ChatBitmapInfo? = null
            try {
                if (json != null) {
                    info = ChatBitmapInfo()
                    //图片地址
                    info.url = json.optString("url")
                    //图片宽度
                    info.width = json.optInt("width", 0)
                    //图片高度
                    info.height = json.optInt("height", 0)
                    //点击后的跳转scheme
                    info.scheme = json.optString("scheme")
                    //发送消息的用户uid
                    info.chatSender = json.optString("chatSender")
                    // optString gives "" for missing keys, so missing url or scheme fails here.
                    // Zero width or height also fails. For example, a width of 100 and a height of
                    // 0 gives null. Negative sizes and an empty chatSender pass.
                    if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.scheme) || info.width == 0 || info.height == 0) {
                        return null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                info = null
            }
            return info
        }
    }
}
