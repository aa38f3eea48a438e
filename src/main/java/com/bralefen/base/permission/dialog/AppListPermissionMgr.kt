package com.bralefen.base.permission.dialog

import android.content.Context
import com.bralefen.manager.PreferenceManagerLite

/**
 * The app-list permission: whether the user allowed the app to read the list of installed apps.
 * Nothing sets it, so it reads a preference of its own name, off by default. A check always
 * completes: the caller goes on, and without the permission no list is read.
 */
object AppListPermissionMgr {
    const val KEY_APP_LIST_PERMISSION = "app_list_permission"

    enum class CALL_TYPE { CALL_TYPE_TASK_CENTER }

    interface Listener {
        fun onFinish()
    }

    fun hasPermission(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_APP_LIST_PERMISSION, false)

    @JvmStatic
    fun checkPermission(callType: CALL_TYPE, context: Context, listener: Listener) {
        listener.onFinish()
    }
}
