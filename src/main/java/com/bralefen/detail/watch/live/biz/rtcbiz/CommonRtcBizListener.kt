package com.bralefen.detail.watch.live.biz.rtcbiz

import android.graphics.SurfaceTexture

import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.info.RtcJoinBean

interface CommonRtcBizListener {

    /**
     * A null rtcJoinBean cannot create a worker; the implementation only reuses an existing one
     * then.
     */
    fun initWorker(audioProfile: Int, audioScenario: Int, rtcJoinBean: RtcJoinBean?)

    fun getSurfaceTexture(previewWidth: Int, previewHeight: Int): SurfaceTexture?

    fun isActive(): Boolean

    /**
     * rtmpUrl defaults to an empty string, not null.
     */
    fun configEngine(
        rtcJoinBean: RtcJoinBean,
        role: Int,
        vProfile: Int,
        portraitMode: Boolean,
        isMuteAudio: Boolean,
        rtmpUrl: String? = ""
    )

    fun configEngineEx(
        rtcJoinBean: RtcJoinBean,
        role: Int,
        setting: FpsInfo,
        isMuteAudio: Boolean = false,
        rtmpUrl: String? = ""
    )

    fun joinChannel(channel: String, uid: String, streamMode: Int)

    fun muteLocalAudioStream(mute: Boolean)

    fun muteLocalVideoStream(mute: Boolean)

    fun stopPreview()

    fun enableAudioVolumeIndication(enable: Boolean)

    fun leaveChannel(channel: String)

    fun pushFrame(bytes: ByteArray?, width: Int, height: Int, rotation: Int, ts: Long, format: Int)

    fun changeVideoInfo(width: Int, height: Int, frameRate: Int, bitrate: Int, portrait: Boolean)

    fun startRender(width: Int, height: Int, fps: Int, mode: String)

    /**
     * Unlike destroyWorker, the implementation mutes local audio before tearing down.
     */
    fun releaseWorker()

    fun destroyWorker()

    fun registerCallback()

    fun unregisterCallback()

    /**
     * Null whenever no worker is active.
     */
    fun getHostInEngine(): IRtcEngine?

    /**
     * Told when joining the link room failed for good (after the retries). The link model goes
     * back to the normal stream by itself, so an implementation has nothing to do by default.
     */
    fun onJoinFailed() {}
}
