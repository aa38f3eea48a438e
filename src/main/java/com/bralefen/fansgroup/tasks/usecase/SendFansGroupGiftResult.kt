package com.bralefen.fansgroup.tasks.usecase

/**
 * The answer to a task-list gift: the member's new score and member info, the group fund's
 * balance, the member's contribution, and the message to show.
 */
data class SendFansGroupGiftResult(
    val score: Long,
    val memberInfo: MyMemberInfo?,
    val balance: Long,
    val contribution: Long,
    val message: String?
)
