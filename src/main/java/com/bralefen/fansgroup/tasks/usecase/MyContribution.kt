/*
 * Task-list entry with a contribution score and position, plus a stage configuration and club
 * info.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.beanv2.ClubInfo

data class MyContribution(
    val score: Long,
    val pos: Long,
    val stageConfig: ClubInfo.StageConfig,
    val clubInfo: MyContributionClubInfo
) : TaskListItem()
