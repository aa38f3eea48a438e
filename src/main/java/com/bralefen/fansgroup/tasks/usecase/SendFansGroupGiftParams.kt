package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.tasks.FansGroupTasksFragment

/**
 * A gift of the group's task list sent in the room that the page was opened from ([giftConfig]):
 * count of the gift at price each; lastScore is the member's score the page last knew.
 */
data class SendFansGroupGiftParams(
    val lastScore: Long,
    val giftId: String,
    val count: Int,
    val price: Long,
    val giftConfig: FansGroupTasksFragment.GiftConfig
)
