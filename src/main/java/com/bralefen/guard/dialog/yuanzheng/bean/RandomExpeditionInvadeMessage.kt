package com.bralefen.guard.dialog.yuanzheng.bean

import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongMessageItem

/**
 * The running invasion of an anchor (VirtualPK/INVADE_MESSAGE): how many invaders came of how many,
 * whether it has ended, and its messages. onGongingMessageList is filled from the messages on
 * the client.
 */
class RandomExpeditionInvadeMessage {
    var currentNum: Int = 0
    var invadeNum: Int = 0
    var endInvade: Boolean = false
    var invadeMessageList: List<InvadeMessage>? = null

    @Transient
    val onGongingMessageList: MutableList<RandomExpeditionOnGongMessageItem> = mutableListOf()
}

class InvadeMessage {
    var level: Int = 0
    var message: String = ""
    var time: String = ""
    var timestamp: String = ""
}
