/*
 * Extra data for a live-room feed item: avatars, game, PK entries, subtitle and autoplay switches,
 * which the properties below expose as Booleans.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class LiveFeedExt(
    val room_onlink_avatar: List<String>?,

    val room_audience_avatar: List<String>?,

    val game: LiveFeedExtGame?,

    val pk_info: List<LiveFeedExtPkInfo>?,

    val sub_title_name: String?,

    val sub_title_icon: String?,

    // 是否可以自动播放  1 开启
    val auto_play: Int,

    val public_room_auto_play: Int,

    val personal_room: PersonalRoomExt?,
    // 短视频预览策略
    @Transient
    val short_video_preview: ShortVideoPreviewContent? = null
) {
    /**
     * True only when auto_play is 1; any other value means off.
     */
    val canAutoPlay: Boolean
        get() = auto_play == 1

    /**
     * Same rule as canAutoPlay, applied to public_room_auto_play.
     */
    val canPublicRoomAutoPlay: Boolean
        get() = public_room_auto_play == 1
}
