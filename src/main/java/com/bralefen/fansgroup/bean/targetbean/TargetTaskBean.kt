package com.bralefen.fansgroup.bean.targetbean

import com.bralefen.fansgroup.target.TaskType

/**
 * The answer of the group-target request (Club/targetTask): the anchor's star balance, the
 * week's progress nodes, the target tasks and the rule page.
 */
class TargetTaskBean {
    var star: Star? = null
    var week_task: Week_task? = null
    var task: List<Task> = emptyList()
    var rule_url: String = ""
}

/** The anchor's stars. */
class Star {
    var balance: Long = 0
}

/** The week's task: texts over the progress line, the award and one node per step. */
class Week_task {
    var text_1: String? = null
    var text_2: String? = null
    var week_award_star: Int = 0
    var process: List<Process> = emptyList()
}

/**
 * One node of the week's progress line. index is 1-based as sent; status 0 not reached, 1 reached
 * and not yet collected, 2 collected.
 */
class Process {
    var index: Int = 0
    var status: Int = 0
    var deduct_score: String? = null
}

/**
 * One target task. task_type is the ordinal of [TaskType]; period 1 is a task of the day, whose
 * best helpers are listed in task_rank.
 */
class Task {
    var name: String? = null
    var task_name: String? = null
    var text_1: String? = null
    var text_2: String? = null
    var button_text: String? = null
    var icon: String? = null
    var is_open: Int = 0
    var task_type: Int = 0
    var period: Int = 0
    var total: Long = 0
    var process: Long = 0
    var task_rank: List<TaskRank>? = null

    fun taskType(): TaskType? = TaskType.values().getOrNull(task_type)

    /** Sending gifts (or gifts from many users) moves the task on. */
    fun isGiftReleated(): Boolean = taskType() == TaskType.GIFT || taskType() == TaskType.GIFT_USER_COUNT

    /** Joining the group (or becoming a super fan) moves the task on. */
    fun isFansGroupReleated(): Boolean = taskType() == TaskType.JOIN_CLUB || taskType() == TaskType.SUPER_FANS

    fun isTodayTask(): Boolean = period == 1
}

/** A helper of a task of the day. */
class TaskRank {
    var user: TaskRankUser? = null
    var score: Long = 0
}

class TaskRankUser {
    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null
}
