/*
 * Holds the join check code that the group join request returns.
 */
package com.bralefen.imchat.group

class ApplyGroupChatResult(val joinCheck: Int) {
    companion object {
        val JOIN_DIRECT = 1
        private val JOIN_NEEDS_APPROVAL = 2
    }
}
