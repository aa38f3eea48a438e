package com.bralefen.bossclub.title

import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/**
 * Asks to join a club's group chat (group/applyJoin) and tells whether the user is in at once.
 */
class JoinGroupChatUseCase : UseCase<GroupChatJoinSuccess, GroupChatParams>() {
    private val service = ApplyGroupChatServiceImpl()

    override fun run(params: GroupChatParams, onResult: (Either<Failure, GroupChatJoinSuccess>) -> Unit) {
        service.run(ApplyGroupChatParams(null, System.currentTimeMillis().toString(), params.gid), onResult) {
            GroupChatJoinSuccess(it)
        }
    }
}
