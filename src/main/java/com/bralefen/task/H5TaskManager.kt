package com.bralefen.task

import android.app.Activity
import android.content.Intent
import com.bralefen.mytask.MyAssignmentActivity

/** Opens the user's task page from a place in the app; [getTaskFrom] names the place. */
class H5TaskManager private constructor() {

    /** The task page, with [params] (where it was opened from, the room's ids) as its extras. */
    fun startTask(activity: Activity, params: Map<String, String>) {
        val intent = Intent(activity, MyAssignmentActivity::class.java)
        params.forEach { (key, value) -> intent.putExtra(key, value) }
        activity.startActivity(intent)
    }

    // A companion (not an object) so that Java callers reach it as H5TaskManager.Companion too.
    companion object {
        private const val TASK_FROM = "live_room"
        private val instance = H5TaskManager()

        @JvmStatic
        fun getTaskFrom(): String = TASK_FROM

        @JvmStatic
        fun getInstance(): H5TaskManager = instance
    }
}
