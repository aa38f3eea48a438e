package com.bralefen.bossclub.title

/** The group chat to join: its group id. */
data class GroupChatParams(val gid: Long)
