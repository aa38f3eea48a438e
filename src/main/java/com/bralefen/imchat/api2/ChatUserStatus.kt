/*
 * Per-user chat status with online and live flags, an optional vip card and an avatar;
 * toVipCardSnapshot converts the vip card through the legacy mapper, tagging ChatUserStatus as its
 * source.
 */
package com.bralefen.imchat.api2

import com.bralefen.jiaoyoucard.api.compat.JiaoyouCardLegacyMapper
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshotSource

data class ChatUserStatus(
    val refreshTime: Long,
    private val online_show: Int,   //1：在线
    val is_living: Boolean,         //是否在直播
    private val vipCard: ChatUserVipCard?, //vip卡信息
    val avatar: ChatUserAvatar?
) {
    /**
     * Only the code 1 counts as online; any other value, such as 0 or 2, is offline.
     */
    val isOnline get() = online_show == 1

    /**
     * With no vipCard, passes isMember false and null expire text, icon and color.
     */
    fun toVipCardSnapshot(): JiaoyouCardSnapshot = JiaoyouCardLegacyMapper.buildSnapshot(
        isMember = vipCard != null,
        expireText = vipCard?.expireText,
        badgeIconUrl = vipCard?.icon,
        nicknameColor = vipCard?.color,
        source = JiaoyouCardSnapshotSource.ChatUserStatus
    )
}
