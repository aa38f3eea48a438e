package com.bralefen.bossclub

import com.bralefen.bossclub.title.JoinGroupChatUseCase

/**
 * What the boss club's pages take from the app around them: the use case that joins a club's
 * group chat. Null until it is set.
 */
object InjectHelper {
    @JvmStatic
    var bossClubInterface: BossClubInterface? = null
}

interface BossClubInterface {
    fun createJoinGroupChatUseCase(): JoinGroupChatUseCase
}
