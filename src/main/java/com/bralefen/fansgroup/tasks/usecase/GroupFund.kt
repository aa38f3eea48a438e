/*
 * Task-list entry pairing a fund count with a club stage configuration.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.beanv2.ClubInfo

data class GroupFund(
    val count: Long,
    val stageConfig: ClubInfo.StageConfig
) : TaskListItem()
