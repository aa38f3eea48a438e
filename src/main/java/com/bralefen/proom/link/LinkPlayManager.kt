package com.bralefen.proom.link

import android.graphics.Rect
import com.bralefen.video_render.IVideoAudioVolumeListener
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface

/**
 * Plays the party room's link streams (written for the build from ProomLinkManager's and the link
 * view model's calls): the room's channel and the anchor's uid, the render surface and each
 * user's seat rectangle. No RTC engine runs in this build, so no stream arrives and the listener
 * is not called.
 */
class LinkPlayManager(private val listener: LinkPlayListener) {

    interface LinkPlayListener {
        fun onPlayStream(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType)
        fun onSeiMeta(uid: String?, type: Int, timestamp: Long, bytes: ByteArray?)
    }

    /** The channel the room plays and the anchor's numeric uid in it. */
    class LinkRoomInfo(val channel: String?, val uid: Int)

    private var roomInfo: LinkRoomInfo? = null
    private var surface: TargetScreenSurface? = null
    private var volumeListener: IVideoAudioVolumeListener? = null
    private val rects = HashMap<String, Rect>()

    fun startPlay(roomInfo: LinkRoomInfo) {
        this.roomInfo = roomInfo
    }

    fun bindTargetScreen(surface: TargetScreenSurface) {
        this.surface = surface
    }

    fun setAudioVolumeListener(enable: Boolean, listener: IVideoAudioVolumeListener?) {
        volumeListener = if (enable) listener else null
    }

    fun updateRenderPosition(pos: Int, uid: String?, rect: Rect?, mediaViewPos: Int, full: Boolean) {
        if (uid == null) return
        if (rect == null) rects.remove(uid) else rects[uid] = rect
    }

    fun release() {
        roomInfo = null
        surface = null
        volumeListener = null
        rects.clear()
    }
}
