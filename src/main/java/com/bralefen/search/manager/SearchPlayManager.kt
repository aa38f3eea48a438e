/*
 * Connects search-result video previews to the shared render engine and passes engine callbacks on
 * to one optional SearchPlayListener. A caller first hands over the target surface with
 * setTargetScreenSurface, then calls playVideo for each item. playVideo builds a RenderItemInfo,
 * creates a live widget, registers this manager as the widget's listener and adds the widget to
 * that surface. removeVideoByUid and muteAudio act on the engine directly. Play starts and SEI
 * metadata come back through onPlay and onCDNPlayerSeiMeta to the listener. clearListener detaches
 * the listener, so later callbacks are dropped.
 */
package com.bralefen.search.manager

import android.graphics.Rect
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.env.WidgetZorder
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveWidgetListener

/**
 * playListener is a var so clearListener can null it. Every forwarding call uses ?., so a cleared
 * listener quietly drops events.
 */
class SearchPlayManager(private var playListener: SearchPlayListener?) : LiveWidgetListener {
    /**
     * Null until setTargetScreenSurface runs. playVideo dereferences it with !!, so calling
     * playVideo first throws a NullPointerException.
     */
    private var targetScreenSurface: TargetScreenSurface? = null

    override fun onPlay(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType) {
        playListener?.onPlay(uid, sn, pullUrl, renderType)
    }

    fun clearListener() {
        playListener = null
    }

    override fun onReady(uid: String?, sn: String?) {

    }

    /**
     *
     * @param pos Int        位置
     * @param sn String
     * @param pullUrl String
     * @param encode String
     * @param uid String
     * @param layout Rect   rect信息
     * @param isHideVideo Boolean  是否无流，true，无流，false，有流
     * @param isZegoKtv Boolean  是否是ktv直播间等hide流的直播间
     */
    fun playVideo(pos: Int, sn: String, pullUrl: String?, encode: String?,
                  usign: String?, uid: String, layout: Rect, isHideVideo: Boolean,
                  isZegoKtv: Boolean) {
        // The current user's own uid is never rendered here; the call returns before any widget is
        // created.
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
            return
        }
        var renderType = RenderItemInfo.RenderType.Player360
        val params = RenderItemInfo()
        params.renderType = renderType
        // With no stored value the default 1 applies, so frame skipping is on unless the
        // preference holds another number.
        if (PreferenceManagerLite.getIntPref("proom_skip_frame", 1) == 1) {
            params.isSkipFrame = true
        }
        LogManagerLite.getInstance().log(TAG, "playVideo, pos=$pos, uid=$uid, sn=$sn, hideVideo=$isHideVideo,renderType = ${params.renderType},isSkipFrame = ${params.isSkipFrame}, rect=$layout")
        params.channel = null
        params.sn = sn
        params.usign = usign
        params.roomID = 0
        params.uid = uid
        params.pullUrl = pullUrl
        params.encode = encode
        params.isHardDecoding = PreferenceManagerLite.isHardDecodeEnabled()
        params.isZegoAudioKtv = isZegoKtv

        // 1: audio only, 2: video
        params.modeType = if (isHideVideo) 1 else 2

        // Audio is off if either factory check says so. The result also sets the audio flag passed
        // to setEnable below.
        params.disableAudio = LiveWidgetFactory.shouldDisableAudio() || LiveWidgetFactory.isAudioDisabled()

        val widget = LiveWidgetFactory.createWidget(params, WidgetZorder.normal_video.ordinal)
        widget.setListener(this)
        // Each call adds a new widget with no check for an existing one with the same uid. Pairing
        // each play with removeVideoByUid is up to the caller.
        VideoRenderEngine.addLiveWidget(widget, targetScreenSurface!!, layout, DisplayMode.CLIP)

        // Both branches pass the same audio flag. Only the second argument differs: false for a
        // hidden-video item and true otherwise, matching modeType 1 or 2 above.
        if (isHideVideo) {
            widget.setEnable(targetScreenSurface!!, false, !params.disableAudio)
        } else {
            widget.setEnable(targetScreenSurface!!, true, !params.disableAudio)
        }
    }

    /**
     * 根据uid删除视频
     *
     * @param uid 用户uid
     */
    fun removeVideoByUid(uid: String) {
        // Releases by uid through the engine, without reference to the surface the widget was
        // added to.
        VideoRenderEngine.releasePlayer(uid, true)
        LogManagerLite.getInstance().log(TAG, "removeVideoByUid =$uid")
    }

    /**
     * 静音
     *
     * @param mute
     */
    fun muteAudio(mute: Boolean) {
        VideoRenderEngine.setMuteAudio(mute)
    }

    override fun onStop(uid: String?, sn: String?) {

    }

    fun setTargetScreenSurface(videoTargetScreenSurface: TargetScreenSurface?) {
        targetScreenSurface = videoTargetScreenSurface
    }

    override fun onCDNPlayerSeiMeta(
            uid: String?, _jsonType: Int,
            _strType: String?, _byteData: ByteArray?, _seekAfter: Boolean
    ) {
        // _seekAfter is not forwarded; the listener receives only uid and the three payload
        // values.
        playListener?.onSeiData(uid, _jsonType, _strType, _byteData)
    }

    override fun onInfo(what: Int, extra: Long) {
        // Code 2001 returns without logging. Any other code logs the same fixed message, whatever
        // what and extra hold.
        if (what == 2001) {
            return
        }
        LogManagerLite.getInstance().log(TAG, "QHVCPlayer.INFO_LIVE_PLAY_START..")
    }

    /**
     * The remaining engine callbacks are accepted and ignored.
     */
    override fun onTargetFrame(data: ByteArray?, width: Int, height: Int) {}
    override fun onError(what: Int, extra: Long) {}
    override fun onSizeChanged(width: Int, height: Int) {}
    override fun onCompletion() {}
    override fun onStatusChanged(uid: String?, sn: String?, status: Int) {}

    interface SearchPlayListener {
        /**
         * 开始直播等
         *
         * @param uid 人的uid
         * @param sn  直播间id
         */
        fun onPlay(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType?)

        /**
         * SEI分发
         *
         * @param uid
         * @param _jsonType
         * @param _strType
         * @param _byteData
         */
        fun onSeiData(uid: String?, _jsonType: Int,
                      _strType: String?, _byteData: ByteArray?)
    }

    companion object {
        private const val TAG = "SearchPlayManager"
    }
}
