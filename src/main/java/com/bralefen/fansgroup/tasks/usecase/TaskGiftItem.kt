package com.bralefen.fansgroup.tasks.usecase

/**
 * A gift offered on the group's task list: sending count of it (at price each) counts for the
 * group's tasks.
 */
data class TaskGiftItem(
    val giftId: String,
    val giftName: String,
    val icon: String,
    val count: Int,
    val price: Long
)
