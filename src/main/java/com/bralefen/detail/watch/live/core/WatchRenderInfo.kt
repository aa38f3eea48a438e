/*
 * Parcelable description of one live video widget: its owner uid, screen placement, playback flags
 * and stream. widgetKey, usign and sn are derived from other fields and skipped when parceling, so
 * they are recomputed after the object is restored.
 */
package com.bralefen.detail.watch.live.core

import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class WatchRenderInfo(
    val id: String,
    val uid: String,
    val index: Int,
    val rect: Rect,
    val full: Boolean,
    val hideVideo: Boolean = false,
    val muteAudio: Boolean = false,
    val mode: String,
    val dyMediaInfo: DyMediaInfo,
    val isLinking: Boolean = false,
    // 是否低延时模式
    val isLowLatency: Boolean = false,
    val isCloudGame: Boolean = false,
    val useAnim: Boolean = true,
    val isInteractive: Boolean = false,
    val isTouchable: Boolean = false
) : Parcelable {
    /**
     * Built from uid, the stream key, isCloudGame, isLinking and the same value as
     * isLinkingOrLowLatency. Rect, index, full, mode and the hide, mute, anim, interactive and
     * touchable flags do not affect it.
     */
    @IgnoredOnParcel
    val widgetKey: WatchRenderKey by lazy {
        WatchRenderKey(
            uid,
            dyMediaInfo.keyOfDyMediaInfo,
            isCloudGame,
            isLinking,
            isLinking || isLowLatency
        )
    }

    @IgnoredOnParcel
    val usign: String = dyMediaInfo.relay.usign

    @IgnoredOnParcel
    val sn: String = dyMediaInfo.sn

    /**
     * Requires a non-empty uid and sn; whether usign is empty is not checked here.
     */
    val showWatch: Boolean
        get() = uid.isNotEmpty() && dyMediaInfo.validate

    val isLinkingOrLowLatency: Boolean
        get() = isLinking || isLowLatency

}
