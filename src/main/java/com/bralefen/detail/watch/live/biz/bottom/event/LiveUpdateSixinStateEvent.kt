/*
 * Wraps an optional MessageUnReadNumBean in a LiveBottomEvent; two events are equal when their
 * beans are equal, or when both are null.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.main.message.chatlist.MessageUnReadNumBean

class LiveUpdateSixinStateEvent(val bean: MessageUnReadNumBean?) : LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveUpdateSixinStateEvent)
            return false
        if (bean != other.bean)
            return false
        return true
    }

    override fun hashCode(): Int {
        // A null bean hashes to 0, which agrees with equals treating two nulls as equal.
        return bean?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveUpdateSixinStateEvent(bean=$bean)"
    }
}
