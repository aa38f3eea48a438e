/*
 * Parsed audit rule that decides whether a given version and channel are hidden.
 */
package com.bralefen.cloudcontrol

import androidx.annotation.Keep

@Keep
data class WanControl(
    val audit: Boolean?,
    val version: String?,
    val channel: List<String>?
) {

    /**
     * 判断当前版本和渠道是否在隐藏名单中
     */
    fun shouldHide(version: String, channel: String): Boolean {
        if (audit == true && this.version == version) {
            val channels = this.channel
            // A null channel list, or an audit flag that is null or false, gives false.
            if (channels?.contains(channel) == true) {
                return true
            }
        }
        return false
    }
}
