/*
 * Holds the live preview's display and behaviour settings as a Parcelable value: text, audio state
 * and autoGo, guide, login and overlay flags.
 */
package com.bralefen.detail.watch.live.preview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LivePreBizData(
    val nickName: String,
    val desc: String,
    val isAudioOn: Boolean,
    val canAutoGo: Boolean = true,
    val autoGo: Boolean = false,
    val autoGoDuration: Int = 6000,
    val guideImage: String = "http://static.media.example/Object.access/app-video/Z3VpZGVfbGl2ZS53ZWJw",
    val showGuid: Boolean = false,
    val login: Boolean = true,
    val loginBottom: Int = 5,
    val showBottomShadow: Boolean = true,
    val showAutoGo: Boolean = true,
    val showInfo: Boolean = true,
) : Parcelable {
    companion object {
        /**
         * Empty nickname and description with audio on, every other field at its default.
         */
        val DEFAULT_STATE = LivePreBizData("", "", true)
    }
}
