/*
 * No-op base implementation of LiveWidgetListener: every callback has an empty body, and the class
 * is open so that subclasses override only the events they need.
 */
package com.bralefen.detail.watch.live.dy

import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.widget.LiveWidgetListener

open class SimpleLiveWidgetListener : LiveWidgetListener {
    override fun onFirstFrameAvailable(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        renderType: RenderItemInfo.RenderType
    ) {

    }

    override fun onBufferingProgress(uid: String?, sn: String?, progress: Int) {

    }

    override fun onBufferingStop(uid: String?, sn: String?) {

    }

    override fun onBufferingStart(uid: String?, sn: String?) {

    }

    /**
     * SEI data that reaches this default is discarded unless a subclass overrides it.
     */
    override fun onCDNPlayerSeiMeta(
        uid: String?,
        handle: Int,
        strUUID: String?,
        bytes: ByteArray?,
        isKey: Boolean
    ) {

    }

    override fun onCompletion() {

    }

    /**
     * Player errors are silently ignored by default, so a subclass that must react to playback
     * failures has to override this.
     */
    override fun onError(what: Int, extra: Long) {

    }

    override fun onInfo(what: Int, extra: Long) {

    }

    override fun onSeiMeta(uid: String?, handle: Int, type: Long, bytes: ByteArray?) {

    }

    override fun onSizeChanged(width: Int, height: Int) {

    }

    override fun onTargetFrame(data: ByteArray?, width: Int, height: Int) {

    }
}
