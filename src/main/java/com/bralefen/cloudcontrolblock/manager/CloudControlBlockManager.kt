package com.bralefen.cloudcontrolblock.manager

import com.bralefen.cloudcontrol.info.CloudControlManager

/**
 * The cloud-control block of the home lists: while the switch "cloud_control_block" (kept by the
 * cloud-control processor like any other switch) is on, a list page shows no rows. Off by default.
 */
class CloudControlBlockManager private constructor() {

    fun isBlocked(): Boolean = CloudControlManager.getBoolean(KEY_BLOCK, false)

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
