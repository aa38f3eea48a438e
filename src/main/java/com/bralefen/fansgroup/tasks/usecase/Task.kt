package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.bean.ClubMemberTaskBean

/**
 * A task row of the group's task list, from a task of the memberTasks answer: its points
 * (award), its progress towards its goal, and whether it is done and its reward received.
 */
data class Task(
    val id: String,
    val title: String?,
    val desc: String?,
    val icon: String?,
    val award: Long,
    val progress: Long,
    val goal: Long,
    val missionStatus: Int,
    val rewardStatus: Int
) : TaskListItem() {

    /** Done (mission_status 1); its reward may still be waiting. */
    val isCompleted: Boolean get() = missionStatus == 1

    companion object {
        @JvmStatic
        fun from(task: ClubMemberTaskBean.ClubTask) = Task(
            task.id.orEmpty(), task.title, task.desc, task.icon,
            task.award?.sumOf { it.num } ?: 0L,
            task.progress?.num ?: 0L, task.progress?.goal ?: 0L,
            task.mission_status, task.reward_status
        )
    }
}
