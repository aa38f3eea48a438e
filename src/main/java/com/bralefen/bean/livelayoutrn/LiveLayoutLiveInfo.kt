/*
 * Immutable value types describing one layout: a required list of positioned live streams,
 * optional composite streams, an optional background and a required list of voice streams, each
 * tied to string ids. DyLivePos holds the x, y, width and height used by both live and composite
 * entries. Every live entry must carry a position, while a composite entry may lack one and the
 * background may be absent.
 */
package com.bralefen.bean.livelayoutrn

import androidx.annotation.Keep

@Keep
data class LiveLayoutLiveInfo(
    val uuid: String,
    val relateId: String,
    val compositeInfo: List<LiveLayoutCompositeInfo>?,
    val liveInfo: List<DyLiveInfo>,
    val layoutBg: LayoutBgInfo?,
    val voiceInfo: List<VoiceInfo>
) {
    @Keep
    data class DyLiveInfo(
        val link_room_id: String,
        val seatUid: String,
        val pull_url: String,
        val position: Double,
        val livePos: DyLivePos,
        val mute: Boolean
    )

    @Keep
    data class DyLivePos(
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double
    )

    @Keep
    data class LiveLayoutCompositeInfo(
        val sn: String?,
        val uid: String?,
        val pull_url: String,
        val usign: String,
        val mute: Boolean?,
        val livePos: DyLivePos?
    )

    @Keep
    data class VoiceInfo(
        val uid: String,
        val url: String,
        val mute: Boolean
    )


    @Keep
    data class LayoutBgInfo(
        val url: String,
        val x: Double,
        val y: Double,
        val w: Double,
        val h: Double,
        val type: String?
    ) {
        companion object {
            /**
             * These are the recognised values of type, but type is nullable, so it may match
             * neither.
             */
            const val LAYOUT_BG_IMAGE = "image"
            const val LAYOUT_BG_VIDEO = "video"
        }
    }
}
