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
    var progress: Long,
    val goal: Long,
    var missionStatus: Int,
    var rewardStatus: Int
) : TaskListItem() {

    /** Done (mission_status 1); its reward may still be waiting. */
    val isCompleted: Boolean get() = missionStatus == 1

    /** Still counting towards its goal, so its row shows a progress that may have moved. */
    fun needsRefresh(): Boolean = !isCompleted && goal > 0

    /**
     * Counts step more towards the goal (a gift of the list was sent); reaching the goal completes
     * the task. False when the task is done already or has no goal, and nothing changed.
     */
    fun addProgress(step: Int): Boolean {
        if (!needsRefresh()) return false
        progress = minOf(goal, progress + step)
        if (progress >= goal) missionStatus = 1
        return true
    }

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
