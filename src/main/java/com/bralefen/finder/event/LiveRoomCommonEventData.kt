package com.bralefen.finder.event

/**
 * What every live-room event carries about the room being watched: the live and its host, where
 * the viewer came from, how it plays, its rank in the list it was opened from, the corner labels
 * it showed there and whether the viewer follows the host.
 */
data class LiveRoomCommonEventData(
    val liveId: String? = null,
    val anchorId: String? = null,
    val referer: String = "",
    val playType: String = "",
    val rankNum: Int = -1,
    val posLabel: String? = null,
    val posUrl: String? = null,
    val followed: Boolean = false,
) {
    /** A copy with [followed] replaced when given; null keeps the current value. */
    @JvmName("copy")
    fun copyWith(followed: Boolean?): LiveRoomCommonEventData =
        copy(followed = followed ?: this.followed)

    /** The event parameters these values stand for. */
    fun toParams(): Map<String, Any?> = linkedMapOf(
        "live_id" to liveId,
        "anchor_id" to anchorId,
        "referer" to referer,
        "play_type" to playType,
        "rank_num" to rankNum,
        "pos_label" to posLabel,
        "pos_url" to posUrl,
        "is_follow" to if (followed) 1 else 0,
    )
}
