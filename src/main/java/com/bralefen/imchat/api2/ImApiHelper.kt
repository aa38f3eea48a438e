/*
 * Converts a ContactBean into a MessageContactBean. It copies the stick, time and unread fields
 * and parses the other JSON string into an AuchorBean. Contact type 7 maps to 6 and every other
 * type maps to 1.
 */
package com.bralefen.imchat.api2

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageContactBean

fun ContactBean.toMessageContactBean(): MessageContactBean {
    val result = MessageContactBean()
    result.contactBean = this

    val auchorJson = other
    if (!TextUtils.isEmpty(auchorJson)) {
        try {
            result.auchorBean = JSONUtils.fromJson(AuchorBean::class.java, auchorJson);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
    result.isStick = isStick
    result.stickTime = stickTime
    result.time = datetime
    result.unReadNum = unreadCount.toInt()
    if (type == 7) {
        result.type = 6
    } else {
        result.type = 1
    }
    return result
}
