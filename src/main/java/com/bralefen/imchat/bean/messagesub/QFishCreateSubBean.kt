/*
 * Message sub-type carrying footer and audio text, a fish_type tag, a user, a pair value and a
 * button, converted to and from JSON through JSONUtils.
 */
package com.bralefen.imchat.bean.messagesub

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean

open class QFishCreateSubBean(type: Int) : MessageSubBean(type) {

    var footer_text: String? = ""
    var audio_text: String? = ""
    var fish_type: String? = ""//anchor主播
    var user: AuchorBean? = null
    var pair: Int? = 0
    var relationshipUpdateBtn: RelationsShipUpdateBtn? = null

    override fun getJsonStr(): String {
        return try {
            JSONUtils.toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * True only when fish_type is exactly "anchor"; null, empty or any other value gives false.
     */
    fun isSender(): Boolean {
        return TextUtils.equals(fish_type, "anchor")
    }

    /**
     * Empty content or a parse Throwable returns this; otherwise the object JSONUtils builds from
     * content is returned in its place.
     */
    override fun process(content: String): MessageSubBean {
        if (TextUtils.isEmpty(content)) {
            return this
        }
        return try {
            JSONUtils.fromJson(QFishCreateSubBean::class.java, content)
        } catch (t: Throwable) {
            t.printStackTrace()
            this
        }
    }
}
