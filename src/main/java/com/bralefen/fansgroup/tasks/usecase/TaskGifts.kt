/*
 * Pairs task gift items with a club stage config as one task-list entry.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.beanv2.ClubInfo

data class TaskGifts(
    val giftItems: List<TaskGiftItem>,
    val stageConfig: ClubInfo.StageConfig
): TaskListItem()
