/*
 * Message sub-type carrying a button and an avatar string, converted to and from JSON through
 * JSONUtils.
 */
package com.bralefen.imchat.bean.messagesub

import android.text.TextUtils
import com.engine.utils.JSONUtils

open class QFishNtfSubBean(type: Int) : MessageSubBean(type) {
    var btn: RelationsShipUpdateBtn? = null
    var avatar: String? = null

    override fun getJsonStr(): String {
        return try {
            JSONUtils.toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Empty input or any Throwable while parsing returns this; otherwise the parsed result is
     * returned in its place.
     */
    override fun process(content: String): MessageSubBean {
        if (TextUtils.isEmpty(content)) {
            return this
        }

        return try {
            JSONUtils.fromJson(QFishNtfSubBean::class.java, content)
        } catch (t: Throwable) {
            t.printStackTrace()
            this
        }
    }
}
