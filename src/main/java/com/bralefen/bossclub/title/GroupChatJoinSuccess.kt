package com.bralefen.bossclub.title

import com.bralefen.imchat.group.ApplyGroupChatResult

class GroupChatJoinSuccess(
    result: ApplyGroupChatResult
) {
    /**
     * Read once at construction; any code other than successCode counts as not joined.
     */
    private val joined = result.code == ApplyGroupChatResult.successCode

    fun isJoined(): Boolean {
        return joined
    }
}
