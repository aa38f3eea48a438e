package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.LiveFeedExtPkInfo
import com.bralefen.bean.feed.ShortVideoPreviewContent

/**
 * One live room cell of the hot grid: what the cell shows (cover, heat, corner marks, title and
 * subtitle, location, avatars of the guests on the mic, PK info) and what playing its preview
 * needs (room id, stream sign, public-room pull url, auto-play switches, short video preview).
 * [title] is the name shown (the author's name, or a game room's own title), [content] the feed's
 * own title. A big cell ([isBig]) spans the whole row.
 */
data class HotFeedGrid(
    val title: String = "",
    val current_heat: Long = 0L,
    val image_256: String? = null,
    val corner_small: String? = null,
    val corner_full: String? = null,
    val corner_text: String? = null,
    val image_256_location: String? = null,
    val rtop: String? = null,
    val isPRoom: Boolean = false,
    val roomId: String? = null,
    val usign: String? = null,
    val public_room_pull_url: String? = null,
    val force_play_in_list: Boolean = false,
    val corner_upper_half: String = "",
    val feed_style: Int = 0,
    val subTitleName: String = "",
    val subTitleIcon: String = "",
    val content: String = "",
    val descriptive: String = "",
    val pkInfo: List<LiveFeedExtPkInfo> = emptyList(),
    val location: String = "",
    val canAutoPlay: Boolean = false,
    val canPublicRoomAutoPlay: Boolean = false,
    val room_onlink_avatar: List<String> = emptyList(),
    val feedPopularizeName: String? = null,
    val isBig: Boolean = false,
    val imageRatio: Int = 0,
    val shortVideoPreviewContent: ShortVideoPreviewContent? = null,
) : HotItem() {

    /** A big cell takes the whole row of the staggered grid. */
    fun isFullSpan(): Boolean = isBig

    /** The cell's layout is chosen by the feed's style. */
    fun getLayoutType(): Int = feed_style
}
