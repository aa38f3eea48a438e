/*
 * Wraps an optional LiveWidgetListener, forwarding each player callback to it and logging most of
 * them with this widget's position, uid and main flag. CDN SEI messages whose UUID matches one
 * fixed value go to the shared SEI manager instead of the wrapped listener; all other SEI messages
 * pass through. When no wrapped listener is given, callbacks are still logged but otherwise
 * ignored.
 */
package com.bralefen.detail.watch.live.dy

import android.text.TextUtils
import com.engine.logfile.logMessage
import com.bralefen.live.sei.SeiManagerNew
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.widget.LiveWidgetListener

class DyWidgetListener(
    private val uid : String,
    private val sn : String,
    private val position : Int,
    private val isMain : Boolean = false,
    private val callBack: LiveWidgetListener? = null
) : LiveWidgetListener{
    companion object;

    /**
     * Logs the uid given to the constructor, which can differ from the uid argument of a callback,
     * so the buffering messages add the callback values too.
     */
    private fun logWidget(msg: String){
        logMessage("DyWidgetListener","logWidget,position:${position} uid:${uid}, isMain:${isMain},msg->${msg}")
    }
    override fun onFirstFrameAvailable(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        renderType: RenderItemInfo.RenderType
    ) {
        callBack?.onFirstFrameAvailable(uid,sn,pullUrl, renderType)
        logWidget("onFirstFrameAvailable")
    }

    override fun onBufferingProgress(uid: String?, sn: String?, progress: Int) {
        callBack?.onBufferingProgress(uid,sn,progress)
        logWidget("onBufferingProgress uid:${uid},sn:${sn},progress:${progress}")
    }

    override fun onBufferingStop(uid: String?, sn: String?) {
        callBack?.onBufferingStop(uid,sn)
        logWidget("onBufferingStop uid:${uid},sn:${sn}")

    }

    override fun onBufferingStart(uid: String?, sn: String?) {
        callBack?.onBufferingStart(uid,sn)
        logWidget("onBufferingStart uid:${uid},sn:${sn}")

    }

    override fun onCDNPlayerSeiMeta(
        uid: String?,
        handle: Int,
        strUUID: String?,
        bytes: ByteArray?,
        isKey: Boolean
    ) {
        // Matching is by exact string, and a null strUUID never equals the constant, so it goes to
        // the wrapped listener.
        if (TextUtils.equals(
                "fa32543b356647b1b80227d28f5b8ca1",
                strUUID
            )
        ) {
            // If no SEI manager instance exists yet, the matching payload is dropped and is not
            // passed to the wrapped listener either.
            val smn = SeiManagerNew.peekInstance()
            if (smn != null) {
                smn.parseSeiForUid(uid, bytes)
            }
        } else {
            callBack?.onCDNPlayerSeiMeta(uid, handle, strUUID, bytes, isKey)
        }
    }

    override fun onCompletion() {
        callBack?.onCompletion()
        logWidget("onCompletion")

    }

    override fun onError(what: Int, extra: Long) {
        callBack?.onError(what, extra)
        logWidget("onError,what:$what,extra:$extra")
    }

    /**
     * onInfo, onSeiMeta and onTargetFrame forward without writing any log line.
     */
    override fun onInfo(what: Int, extra: Long) {
        callBack?.onInfo(what,extra)
    }

    override fun onSeiMeta(uid: String?, handle: Int, type: Long, bytes: ByteArray?) {
        callBack?.onSeiMeta(uid,handle,type,bytes)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        callBack?.onSizeChanged(width,height)
        logWidget("onSizeChanged width:$width,height:$height")
    }

    override fun onTargetFrame(data: ByteArray?, width: Int, height: Int) {
        callBack?.onTargetFrame(data,width,height)
    }

}
