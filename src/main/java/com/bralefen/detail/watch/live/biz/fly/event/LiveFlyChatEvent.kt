/*
 * Carries a chat message as a fly-screen event under the sealed LiveFlyEvent; two instances are
 * equal when their messages are equal, including when both are null.
 */
package com.bralefen.detail.watch.live.biz.fly.event

import com.bralefen.bean.chat.ChatMsg

class LiveFlyChatEvent(val flyMsg: ChatMsg?): LiveFlyEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveFlyChatEvent) return false

        if (flyMsg != other.flyMsg) return false

        return true
    }

    override fun hashCode(): Int {
        return flyMsg?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveFlyChatEvent(flyMsg=$flyMsg)"
    }
}
