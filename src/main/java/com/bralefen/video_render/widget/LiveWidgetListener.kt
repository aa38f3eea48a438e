package com.bralefen.video_render.widget

import com.bralefen.video_render.RenderItemInfo

/**
 * Hears the player of a live widget: play, readiness, first frame, buffering, status, SEI data,
 * size, frames handed out, completion, info and errors. uid and sn name the stream. Every event has
 * an empty default, so a listener overrides only those it handles.
 */
interface LiveWidgetListener {
    fun onPlay(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType) {}

    fun onReady(uid: String?, sn: String?) {}

    fun onStop(uid: String?, sn: String?) {}

    fun onStatusChanged(uid: String?, sn: String?, status: Int) {}

    fun onFirstFrameAvailable(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType) {}

    fun onBufferingStart(uid: String?, sn: String?) {}

    fun onBufferingProgress(uid: String?, sn: String?, progress: Int) {}

    fun onBufferingStop(uid: String?, sn: String?) {}

    /** SEI data of a CDN stream: its kind, its UUID, the bytes and whether it follows a seek. */
    fun onCDNPlayerSeiMeta(uid: String?, handle: Int, strUUID: String?, bytes: ByteArray?, isKey: Boolean) {}

    fun onSeiMeta(uid: String?, handle: Int, type: Long, bytes: ByteArray?) {}

    fun onSizeChanged(width: Int, height: Int) {}

    fun onTargetFrame(data: ByteArray?, width: Int, height: Int) {}

    fun onCompletion() {}

    fun onInfo(what: Int, extra: Long) {}

    fun onError(what: Int, extra: Long) {}
}
