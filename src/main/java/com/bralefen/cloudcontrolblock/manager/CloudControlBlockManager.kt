package com.bralefen.cloudcontrolblock.manager

import com.bralefen.cloudcontrol.info.CloudControlManager

/**
 * The cloud-control block of the home lists: while the switch "cloud_control_block" (kept by the
 * cloud-control processor like any other switch) is on, a list page shows no rows. Off by default.
 */
class CloudControlBlockManager private constructor() {

    fun isBlocked(): Boolean = CloudControlManager.getBoolean(KEY_BLOCK, false)

    /** Shows the block notice of the list [name] while it is blocked, and hides it otherwise. */
    fun showBlockView(view: com.bralefen.cloudcontrolblock.view.CloudControlBlockView?, name: String?) {
        view ?: return
        val blocked = isBlocked()
        view.text = if (blocked) "${name.orEmpty()}暂不可用" else ""
        view.visibility = if (blocked) android.view.View.VISIBLE else android.view.View.GONE
    }

    /** A request the server refused for a cloud-control reason: its message is shown. */
    fun handleError(errno: Int, errmsg: String?) {
        if (!errmsg.isNullOrEmpty()) com.bralefen.utils.ToastUtils.showToast(com.bralefen.env.AppEnvLite.getContext(), errmsg)
    }

    companion object {
        const val KEY_BLOCK = "cloud_control_block"
        private val shared by lazy { CloudControlBlockManager() }

        @JvmStatic
        fun getInstance(): CloudControlBlockManager = shared

        /** Whether the list pages are blocked now. */
        @JvmStatic
        fun getBlockModel(): Boolean = shared.isBlocked()
    }
}
