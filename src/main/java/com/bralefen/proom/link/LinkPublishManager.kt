package com.bralefen.proom.link

import android.app.Activity
import android.graphics.Rect
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import org.json.JSONObject

/**
 * The party room's link publisher (written for the build from ProomLinkManager's and the link
 * view model's calls): it keeps the publish config, the render info, the link and low-latency
 * state and hands the engine's callbacks to the listeners. No RTC engine runs in this build, so
 * nothing is published: no publish url is ever set and getRtcEngine is null.
 */
class LinkPublishManager {

    /** What the link view model hears of the publisher. */
    interface LinkPublishListener {
        fun onTxQuality(txQuality: Int)
        fun onJoinLowLatency(isSuccess: Boolean)
        fun onStreamReady(uid: String?, sn: String?, pullUrl: String?)
        fun onPublishSuccess(publishStreamId: String?)
        fun isLinkUser(type: Int): Boolean
        fun isLinking(): Boolean
        fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int)
        fun onSeiMeta(uid: String?, type: Int, timestamp: Long, data: ByteArray?)
    }

    /** Told when the published link is cleared (the link stops) and when the publisher is released. */
    interface LinkTcrListener {
        fun onLinkCleared()
        fun onLinkReleased()
    }

    /** The channel to publish into and the user's sign. */
    class LinkPublishConfig(val channel: String?, val appName: String?, val userId: String?, val token: String?) {
        var uid: Int = 0
            private set

        fun setUid(uid: Int) {
            this.uid = uid
        }
    }

    /** Where the user's own video sits: the seat, its rectangle, whether video is hidden, the mode. */
    class PublishRenderInfo(val pos: Int, val rect: Rect, val hideVideo: Boolean, val mode: String?)

    var cameraEffectWidget: LiveCameraEffectWidget? = null
        private set

    private var publishListener: LinkPublishListener? = null
    private var tcrListener: LinkTcrListener? = null
    private var lowLatencyCallback: LowLatencyCallback? = null
    private var rtcBizListener: CommonRtcBizListener? = null
    private var publishConfig: LinkPublishConfig? = null
    private var renderInfo: PublishRenderInfo? = null
    private var surface: TargetScreenSurface? = null
    private var fpsInfo: FpsInfo? = null
    private var publishUrl: String? = null
    private var joinRoomId: String? = null
    private var lowLatencyRoomId: String? = null
    private var lowLatencyInfo: JSONObject? = null
    private var partyRoom = false
    private var lowLatency = false
    private var linking = false
    private var muteVideo = false
    private var muteAudio = false

    fun setPublishListener(listener: LinkPublishListener?) { publishListener = listener }
    fun setTcrListener(listener: LinkTcrListener?) { tcrListener = listener }
    fun setLowLatencyCallback(callback: LowLatencyCallback?) { lowLatencyCallback = callback }
    fun setRtcBizListener(listener: CommonRtcBizListener?) { rtcBizListener = listener }
    fun setPartyRoom(partyRoom: Boolean) { this.partyRoom = partyRoom }
    fun setVideoProfile(profile: Int, scenario: Int) {}
    fun setPublishConfig(config: LinkPublishConfig) { publishConfig = config }
    fun setPublishRenderInfo(info: PublishRenderInfo?) { renderInfo = info }
    fun setFpsInfo(info: FpsInfo?) { fpsInfo = info }
    fun updateStreamFps(info: FpsInfo) { fpsInfo = info }
    fun resetStreamFps() { fpsInfo = null }
    fun setUserSign(uid: String?, usign: String?) {}
    fun getPublishUrl(): String? = publishUrl
    fun getRtcEngine(): IRtcEngine? = null

    fun bindTargetScreen(surface: TargetScreenSurface, activity: Activity?) {
        this.surface = surface
        if (cameraEffectWidget == null) cameraEffectWidget = LiveCameraEffectWidget()
    }

    fun updateRenderPosition(pos: Int, uid: String?, rect: Rect?, mediaViewPos: Int, full: Boolean) {
        val info = renderInfo ?: return
        if (uid == UserUtilsLite.getUserId() && rect != null) {
            renderInfo = PublishRenderInfo(pos, rect, info.hideVideo, info.mode)
        }
    }

    fun startLink(joinRoomId: String, rtcJoinBean: RtcJoinBean?) {
        this.joinRoomId = joinRoomId
        linking = true
    }

    fun joinLink(lowLatency: Boolean, rtcJoinBean: RtcJoinBean?) {
        linking = true
    }

    fun setLowLatency(lowLatency: Boolean) { this.lowLatency = lowLatency }

    fun setLowLatencyInfo(joinRoomId: String, data: JSONObject) {
        lowLatencyRoomId = joinRoomId
        lowLatencyInfo = data
    }

    /** The low-latency room answered (or failed): the callback and the listener hear the result. */
    fun setLowLatencyReady(ready: Boolean) {
        lowLatencyCallback?.onLowLatencyStart()
        lowLatencyCallback?.onLowLatencyResult(ready, lowLatencyRoomId)
        publishListener?.onJoinLowLatency(ready)
    }

    fun returnToLowLatency(rtcJoinBean: RtcJoinBean?) {
        linking = false
        tcrListener?.onLinkCleared()
    }

    fun stopLink() {
        linking = false
        joinRoomId = null
        tcrListener?.onLinkCleared()
    }

    fun endSession() {
        lowLatencyRoomId = null
        lowLatencyInfo = null
    }

    fun stopPublishing() {}
    fun resetPublish() {}
    fun resumePublish() {}
    fun restartPublish() {}

    fun setMute(muteVideo: Boolean, muteAudio: Boolean, type: String?, mode: String?, ignoreRender: Boolean) {
        this.muteVideo = muteVideo
        this.muteAudio = muteAudio
    }

    fun onJoinSuccess(channel: String, uid: String, elapsed: Int) {
        if (linking && uid == UserUtilsLite.getUserId()) publishListener?.onPublishSuccess(publishUrl)
    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        if (uid == null || uid == "0" || uid == UserUtilsLite.getUserId()) publishListener?.onTxQuality(txQuality)
    }

    fun onAudioVolume(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        publishListener?.onAudioVolumeIndication(speakers, totalVolume)
    }

    fun onRoleChanged(oldRole: Int, newRole: Int) {}
    fun onError(errCode: Int) {}
    fun onRtcError(err: Int, errorCode: Int) {}
    fun onFirstVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int) {}
    fun onRtcStats(stats: IMineRtcListener.RtcStats?) {}
    fun onRtcStatsRefresh(stats: IMineRtcListener.RtcStats?) {}
    fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {}
    fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {}
    fun onUserOffline(uid: String?, reason: Int) {}
    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {}

    fun release() {
        linking = false
        surface = null
        cameraEffectWidget = null
        tcrListener?.onLinkReleased()
    }
}
