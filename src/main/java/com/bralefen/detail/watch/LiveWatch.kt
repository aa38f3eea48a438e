/*
 * Parcelable description of one live-room entry in a watch list, handing relateId and id up to
 * WatchItem. Items are not changed in place: togglePre returns a copy that differs only in
 * simplePreview.
 */
package com.bralefen.detail.watch

import android.os.Parcelable
import com.bralefen.bean.feed.LiveFeed
import kotlinx.parcelize.Parcelize

@Parcelize
data class LiveWatch(
    override val relateId: String,
    val sn: String,
    val pullUrl: String?,
    val encode: String?,
    val channel: String,
    val usign: String,
    val authorId: String,
    val liveBg: String = "",
    val simplePreview: Boolean = false,
    @Deprecated(message = "这个属性是为了进入老版本直播间，后续切换到新直播间会删除")
    @Transient
    val liveFeed: LiveFeed? = null,
    val firstSource: String?,
    val goBackToPre: Boolean = false,
    val noFilter: Boolean = false,
    override val id: Long = 0,
    val isPRoom: Boolean = false,
    val tjDot: String = "",
    val rankNum: Int = -1,
    val traffic_type: String? = "",
    val corner_upper_half_id: String? = "",
    val corner_left_id: String? = "",
    val isFullScreen: Boolean = false,
    val isRecommend: Boolean = false,
    val versionId: Long = 0,
) : WatchItem(relateId, id), Parcelable {
    /**
     * The data-class copy carries every other field over unchanged, so a list holding the original
     * item still sees the old flag.
     */
    override fun togglePre(isPre: Boolean): WatchItem = copy(simplePreview = isPre)

    /**
     * Only some fields are printed; firstSource, id, rankNum and the later flags are left out, so
     * two items can print alike while equals tells them apart.
     */
    override fun toString(): String {
        return "LiveWatch(relateId='$relateId', sn='$sn', pullUrl=$pullUrl, encode=$encode, channel='$channel', usign='$usign', authorId='$authorId', liveBg='$liveBg', simplePreview=$simplePreview, liveFeed=$liveFeed, goBackToPre=$goBackToPre)"
    }
}
