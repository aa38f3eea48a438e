package com.bralefen.bossclub.main

import com.bralefen.kotlin.ParamsAny

/**
 * What the club page request sends: the room's id, name and icon and the id of its group chat.
 */
data class PageServiceParams(
    val roomId: String,
    val roomName: String,
    val roomIcon: String,
    val chatId: String
) : ParamsAny() {
    init {
        params()["roomId"] = roomId
        params()["roomName"] = roomName
        params()["roomIcon"] = roomIcon
        params()["chatId"] = chatId
    }
}
