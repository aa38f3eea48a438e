package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeedExtPkInfo
import com.bralefen.bean.feed.ShortVideoPreviewContent

/**
 * One live room cell of the hot grid: what the cell shows (cover, heat, corner marks, title and
 * subtitle, location, avatars of the guests on the mic, PK info) and what playing its preview
 * needs (room id, stream sign, public-room pull url, auto-play switches, short video preview).
 * [title] is the name shown (the author's name, or a game room's own title), [content] the feed's
 * own title. A big cell ([isBig]) spans the whole row. Like a parsed feed, a cell made without a
 * [feed_style] is the plain live cell (BaseFeed.FEED_STYLE_SQUARE).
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
    val feed_style: Int = BaseFeed.FEED_STYLE_SQUARE,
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

    /** The big cell (the one pinned at the top of the list) is the one the list keeps in view. */
    fun isVisible(): Boolean = isBig

    /** The cell shows its short video preview rather than the live room. */
    val showPreview: Boolean get() = shortVideoPreviewContent != null
    val previewPullUrl: String? get() = shortVideoPreviewContent?.video?.mp4
    val previewPlayable: Boolean get() = !previewPullUrl.isNullOrEmpty()
    val livePullUrl: String? get() = public_room_pull_url
    val livePlayable: Boolean get() = if (isPRoom) canPublicRoomAutoPlay else canAutoPlay
    val autoPlayEnabled: Boolean get() = canAutoPlay
    val videoImage: String? get() = image_256

    /** How the cell plays in the list: 1 the live room in the card, 2 the preview, 4 the PK pair, 0 none. */
    val autoPlayType: Int
        get() = when {
            showPreview -> 2
            pkInfo.size >= 2 -> 4
            livePlayable -> 1
            else -> 0
        }
}
