/*
 * Wraps a shared-video chat message as a LiveFlyEvent with value equality on msg; events holding
 * equal messages, or both holding null, compare equal and share a hash.
 */
package com.bralefen.detail.watch.live.biz.fly.event

import com.bralefen.bean.chat.ChatShareVideo

class LiveFlySharedVideoEvent(val msg: ChatShareVideo?) : LiveFlyEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveFlySharedVideoEvent) return false

        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        return msg?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveFlySharedVideoEvent(msg=$msg)"
    }
}
