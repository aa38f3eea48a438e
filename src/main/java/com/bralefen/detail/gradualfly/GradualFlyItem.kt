/*
 * Holds one message's text and sender, plus an optional list of mentioned people and two type
 * codes. The constructor sets only text and sender, and type, chatType and atPeople keep 0 or null
 * until a caller assigns them.
 */
package com.bralefen.detail.gradualfly

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatAtPeople

import kotlin.jvm.JvmField

class GradualFlyItem(text: String?, sender: AuchorBean?) {
    @JvmField
    var text: String? = null
    @JvmField
    var type = 0 // 消息的原始类型

    @JvmField
    var chatType = 0 // chatType 消息的大类
    @JvmField
    var sender: AuchorBean? = null
    @JvmField
    var atPeople: List<ChatAtPeople>? = null
    /**
     * Leaves out atPeople.
     */
    override fun toString(): String {
        return "GradualFlyItem{" +
                "sender=" + sender +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", chatType=" + chatType +
                '}'
    }

    init {
        this.text = text
        this.sender = sender
    }
}
