/*
 * Nullable data class for a link room's id and its member list.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import androidx.annotation.Keep

@Keep
data class LinkSetting(
    val link_room_id: String?,
    val members: List<LinkSettingMember>?
)
