package com.bralefen.fansgroup.tasks.usecase

/**
 * A row of the fans-group task list: a task, the task gifts, the group fund, the user's
 * contribution, the group-chat entrance, the charge info, or the row shown to a user who is not
 * a fan.
 */
sealed class TaskListItem

/** The row shown instead of the tasks to a user who has not joined the group. */
object NotFansHolder : TaskListItem()
