package com.bralefen.bossclub.title

import com.bralefen.imchat.group.ApplyGroupChatResult

class GroupChatJoinSuccess(
    result: ApplyGroupChatResult
) {
    /**
     * Read once at construction; any join check other than JOIN_DIRECT counts as not joined.
     */
    private val joined = result.joinCheck == ApplyGroupChatResult.JOIN_DIRECT

    fun isJoined(): Boolean {
        return joined
    }
}
