/*
 * Message sub-type with background, icon and text strings plus a button, serialized and parsed
 * through JSONUtils.
 */
package com.bralefen.imchat.bean.messagesub

import android.text.TextUtils
import com.engine.utils.JSONUtils

open class QFishGuideSubBean(type: Int) : MessageSubBean(type) {
    var background: String? = null
    var icon: String? = null
    var text: String? = null
    var btn: RelationsShipUpdateBtn? = null

    /**
     * A failed serialization is printed and falls through to the empty string at the end.
     */
    override fun getJsonStr(): String {
        try {
            return JSONUtils.toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Empty content or a parse failure keeps this object; success returns the newly parsed one.
     */
    override fun process(content: String): MessageSubBean {
        if (TextUtils.isEmpty(content)) {
            return this
        }
        try {
            return JSONUtils.fromJson(QFishGuideSubBean::class.java, content)
        } catch (t: Throwable) {
            t.printStackTrace()
            return this
        }
    }
}
