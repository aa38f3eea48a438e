package com.bralefen.fansgroup.tasks.usecase

/** Whether the task's reward is now received. */
data class PickTaskRewardResult(val isSuccess: Boolean)
