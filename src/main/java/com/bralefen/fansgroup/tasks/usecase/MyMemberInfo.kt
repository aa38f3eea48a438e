package com.bralefen.fansgroup.tasks.usecase

/** The user's standing in the group after a change: member level and score. */
data class MyMemberInfo(
    val level: Int,
    val score: Long
)
