package com.bralefen.im.groupchat.api

/**
 * Data class: equality compares all seven fields, not only id.
 */
data class ImGroupChatSummary(
    val id: Long,           //(必须)群id
    val groupName: String,  //(必须)群名称
    val avatar: String,     //(必须)群头像
    val memberTotal: Int,   //(必须)群人数
    val type: Int,          //(必须)特殊类型
    val orderTimeMillis: Long,  //(必须)群排序时间
    val pinyin: String,     //(必须)群名称的全拼
)
