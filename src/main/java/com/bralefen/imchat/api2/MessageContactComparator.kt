/*
 * Orders message contacts for the chat list. Entries whose time is Long.MAX_VALUE come first, then
 * stuck entries, then the rest by the later of time and stickTime, newest first.
 */
package com.bralefen.imchat.api2

import com.bralefen.main.message.chatlist.MessageContactBean

class MessageContactComparator : Comparator<MessageContactBean> {
    private fun compareByStickAndTime(lhs: MessageContactBean, rhs: MessageContactBean): Int {
        //置顶小的在后面
        val lStick=if (lhs.isStick) 1 else 0
        val rStick=if (rhs.isStick) 1 else 0
        return if (lStick >= rStick) {
            if (lStick > rStick) {
                -1
            } else{//以时间为第二排序标准
                // Example: time 100 and stickTime 250 sort as 250, so a freshly stuck session
                // ranks by when it was stuck.
                val lTime=lhs.time.coerceAtLeast(lhs.stickTime)
                val rTime=rhs.time.coerceAtLeast(rhs.stickTime)
                when{//时间小的在后面
                    lTime>rTime->-1
                    lTime<rTime->1
                    else->0
                }
            }
        } else {
            1
        }
    }

    override fun compare(lhs: MessageContactBean, rhs: MessageContactBean): Int {
        // time为Long.MAX_VALUE的排在最前
        val lhsNotSetBic = if (lhs.time == Long.MAX_VALUE) 1 else 0
        val rhsNotSetBic = if (rhs.time == Long.MAX_VALUE) 1 else 0
        // A negative result puts lhs first. Two MAX_VALUE entries fall through to the stick and
        // time rules.
        return if (lhsNotSetBic >= rhsNotSetBic) {
            if (lhsNotSetBic > rhsNotSetBic)
                -1//置顶
            else
                compareByStickAndTime(lhs, rhs)
        } else {
            1
        }
    }
}
