package com.bralefen.mytask.view

import android.app.Activity

/**
 * The reward dialog of a sign-in mission (the task row's sign button): the rewards dialog, shown
 * under the sign-in title.
 */
class TaskSignInDialog(context: Activity) : TaskRewardsDialog(context)
