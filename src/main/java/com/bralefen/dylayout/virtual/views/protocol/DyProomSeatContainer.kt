package com.bralefen.dylayout.virtual.views.protocol

import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.proom.bean.ProomUser

/**
 * A seat of the party-room layout (DySeatView): the user sitting on it, that user's stream and
 * permissions, and the listener told about the seat's props.
 */
interface DyProomSeatContainer {
    var isFull: Boolean
    var user: ProomUser?
    var uid: String?
    var listener: DyMediaRenderListener?
    var volume: Int
    var left: Int
    var top: Int
    var right: Int

    fun isCloudGame(): Boolean

    fun getEncode(): String?

    fun getUsign(): String?

    fun getSn(): String?

    fun getMode(): String

    fun getPullUrl(): String?

    /** True unless the user both allows and opens video. */
    fun isVideoBlocked(): Boolean

    /** True unless the user both allows and opens audio. */
    fun isAudioBlocked(): Boolean

    fun asBaseView(): DyBaseView
}
