/*
 * Message sub-type holding background, icon, text, banner and button data, converted to and from
 * JSON through JSONUtils.
 */
package com.bralefen.imchat.bean.messagesub

import android.text.TextUtils
import com.engine.utils.JSONUtils

open class QFishChangeSubBean(type: Int) : MessageSubBean(type) {

    var background: String? = null
    var icon: FishChangeIcon? = null
    var text: String? = null
    var banner: String? = null
    var btn: RelationsShipUpdateBtn? = null

    /**
     * Any exception during serialization is printed and gives an empty string instead of
     * propagating.
     */
    override fun getJsonStr(): String {
        return try {
            JSONUtils.toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns whatever JSONUtils.fromJson builds from content rather than filling this object;
     * empty content or any Throwable returns this unchanged.
     */
    override fun process(content: String): MessageSubBean {
        if (TextUtils.isEmpty(content)) {
            return this
        }

        return try {
            JSONUtils.fromJson(QFishChangeSubBean::class.java, content)
        } catch (t: Throwable) {
            t.printStackTrace()
            this
        }
    }
}
