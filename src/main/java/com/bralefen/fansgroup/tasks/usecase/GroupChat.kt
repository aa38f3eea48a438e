/*
 * Task-list entry for a group chat, where only state can change after construction.
 */
package com.bralefen.fansgroup.tasks.usecase

data class GroupChat(
    val chatId: Long,
    val groupName: String,
    val groupAvatar: String,
    var state: Int
) : TaskListItem()
