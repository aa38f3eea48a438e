package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGift
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite

/**
 * Which kind of room chat a message is, for the per-purpose chat flows of LiveBizViewModel.
 */

/** Public-room link messages (types 238-241, 243, 245), which the link fragment dispatches. */
private val PROOM_LINK_TYPES = setOf(238, 239, 240, 241, 243, 245)

/** Chat-room state messages: 1 asks to rejoin the room, 10001 reports a failed join. */
private val ROOM_STATE_TYPES = setOf(1, 10001)

/**
 * True when the message's display rules let the signed-in user see it (app version, user id,
 * level and located city). A message without rules is for everyone.
 */
fun BaseChat.isVisible(): Boolean {
    val rules = rule
    if (rules.isNullOrEmpty()) return true
    val version = AppEnvLite.getVersionName()
    val uid = UserUtilsLite.getUserId()
    val level = UserUtilsLite.getUserLevel()
    val city = PreferenceManagerLite.getString("Location_city")
    return rules.any { it != null && it.passRule(version, uid, level, city, null) }
}

/** Link messages of a public room, handed to the room's link fragment. */
fun BaseChat.isGuard(): Boolean = type in PROOM_LINK_TYPES

/** Chat-room state messages, watched for rejoining the room. */
fun BaseChat.isPk(): Boolean = type in ROOM_STATE_TYPES

/** Gift messages. */
fun BaseChat.isGift(): Boolean = this is ChatGift
