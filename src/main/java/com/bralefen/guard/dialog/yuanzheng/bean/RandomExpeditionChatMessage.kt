package com.bralefen.guard.dialog.yuanzheng.bean

/**
 * A pushed line of a running invasion: its time, text and level, how many invaders have come
 * (invadeNum) and whether the invasion has ended.
 */
class RandomExpeditionChatMessage {
    var time: String? = null
    var message: String? = null
    var level: Int = 0
    var invadeNum: Int = 0
    var invadeEnd: Boolean = false
}
