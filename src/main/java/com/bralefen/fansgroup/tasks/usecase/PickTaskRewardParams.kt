package com.bralefen.fansgroup.tasks.usecase

/** A done task of a group whose reward the user collects. */
data class PickTaskRewardParams(
    val anchorId: String,
    val clubId: String,
    val taskId: String,
    val uid: String
)
