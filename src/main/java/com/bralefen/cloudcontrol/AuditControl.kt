/*
 * Parsed audit switch that decides whether an id, channel and version are audited.
 */
package com.bralefen.cloudcontrol

import androidx.annotation.Keep

/**
 * 审核开关控制
 */
@Keep
data class AuditControl(
    val audit: Boolean?,
    val channel: List<String>?,
    val version: String?,
    val gift_name: String?,
    val whiteList: List<String>?
) {
    /**
     * The whitelist wins first; otherwise audit, channel membership and an exact version match
     * must all hold, and any null gives false.
     */
    fun shouldAudit(myId: String, myChannel: String, myVersion: String): Boolean {
        return when {
            whiteList?.contains(myId) == true -> false
            audit == true &&
                    channel?.contains(myChannel) == true &&
                    myVersion == version -> true
            else -> false
        }
    }

}
