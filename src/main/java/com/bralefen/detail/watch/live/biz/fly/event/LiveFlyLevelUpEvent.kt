/*
 * Wraps a ChatLevel as a LiveFlyEvent; equals, hashCode and toString depend only on chatLevel, so
 * a null level hashes to 0 and equals another null-level event.
 */
package com.bralefen.detail.watch.live.biz.fly.event

import com.bralefen.bean.chat.ChatLevel

class LiveFlyLevelUpEvent(val chatLevel: ChatLevel?): LiveFlyEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveFlyLevelUpEvent) return false

        if (chatLevel != other.chatLevel) return false

        return true
    }

    override fun hashCode(): Int {
        return chatLevel?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveFlyLevelUpEvent(chatLevel=$chatLevel)"
    }
}
