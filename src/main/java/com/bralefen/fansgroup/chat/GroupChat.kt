package com.bralefen.fansgroup.chat

/**
 * The guard group chat of a fans group: its IM group id, name, avatar and the member's state in it
 * (the group status code: 1 applied and pending, 2 joined, 3 applied from this screen).
 */
data class GroupChat(
    val id: Long,
    val name: String,
    val avatar: String,
    val state: Int
) {
    /** The same code as [state]. */
    val status: Int get() = state

    fun getGroupId(): Long = id

    fun getGroupName(): String = name
}
