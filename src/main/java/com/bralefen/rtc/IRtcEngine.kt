/*
 * Defines the RTC operations the app calls: channel join and leave, client role, video encoding
 * and remote rendering, stream muting, music playback, audio mixing, in-ear monitoring and
 * callback registration. Most operations return an Int status whose meaning the implementation
 * decides. getRtcLogDir is the only member with a body and is inherited as is by implementers.
 * Listeners and callbacks are registered through setter methods that take nullable arguments.
 */
package com.bralefen.rtc

import android.graphics.SurfaceTexture
import android.view.Surface
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.utils.FileUtilsLite
import java.io.File

interface IRtcEngine {

    /**
     * Builds the folder under FileUtilsLite's base directory, creates it with mkdirs on first use,
     * and returns it with a trailing separator so callers can append a file name directly; e.g.
     * base /data/x gives /data/x/logcache/rtc/.
     */
    fun getRtcLogDir(): String {
        val dir = FileUtilsLite.getBaseDir() + "/logcache/rtc"
        File(dir).apply {
            if (!exists()) mkdirs()
        }
        return dir + File.separator
    }

    fun getParameter(parameters: String?, args: String?): String?

    fun setParameters(parameters: String): Int

    fun setVideoProfile(profile: Int, swapWidthAndHeight: Boolean): Int

    fun setVideoEncoderConfiguration(
        width: Int,
        height: Int,
        frameRate: Int,
        maxBitrate: Int,
        portrait: Boolean
    ): Int

    fun setCaptureVolume(volume: Int): Int

    fun enableVideo(): Int

    /**
     * The uid is passed as a nullable String and streamMode as an Int whose values are not defined
     * here.
     */
    fun joinChannel(channelName: String?, optionalUid: String?, streamMode: Int): Int

    fun startMusic(songId: String, url: String, startPos: Long, defaultTrackIndex: Int, shouldPlay: Boolean)

    fun stopMusic()

    fun pauseMusic()

    fun resumeMusic()

    fun seekMusic(positionMs: Long)

    fun setPlayMusicVolume(volume: Float): Int

    fun getPlayMusicVolume(): Float

    fun getAudioTrackNumber(): Int

    fun selectAudioTrack(index: Int): Int

    fun setAudioProfile(profile: Int, scenario: Int): Int

    fun setReverbPreset(setReverbPreset: Int): Int

    /**
     * Takes the join bean and a nullable RTMP URL along with the role and audience latency level.
     */
    fun setClientRole(rtcJoinBean: RtcJoinBean, role: Int, audienceLatencyLevel: Int, rtmpUrl: String?): Int

    /**
     * Accepts both a Surface and a SurfaceTexture, each nullable, plus the size, render mode and
     * the uid and stream ID to bind.
     */
    fun setupRemoteVideo(
        surface: Surface?,
        surfaceTexture: SurfaceTexture?,
        width: Int,
        height: Int,
        renderMode: Int,
        uid: String?,
        streamId: String?
    ): Int

    fun removeRemoteVideo(streamId: String?, uid: String?): Int

    fun muteRemoteVideoStream(uid: String?, mutePublish: Boolean): Int

    fun muteLocalAudioStream(mutePublish: Boolean): Int

    fun muteLocalVideoStream(mutePublish: Boolean): Int

    fun muteAllRemoteAudioStreams(mutePublish: Boolean): Int

    fun muteRemoteAudioStream(uid: String?, mutePublish: Boolean): Int

    fun setRemoteVideoStreamType(uid: String?, streamType: Int): Int

    fun useHardwareEncoder(hdEncode: Boolean): Int

    fun getCameraVideoSource(): IRtcVideoSourceEvent?

    fun setSubscribeVideoBlocklist(uidList: IntArray?): Int

    fun sendMediaSideInfo(sei: ByteArray?): Int

    fun stopPreview(): Int

    fun leaveChannel(): Int

    fun setSubscribeAudioBlocklist(uidList: IntArray?): Int

    fun enableAudioVolumeIndication(interval: Int, smooth: Int): Int


    /**
     * Blocking here is keyed by a stream ID String, whereas the subscribe block lists take Int uid
     * arrays.
     */
    fun blackUid(streamId: String): Int
    fun unBlackUid(streamId: String): Int

    fun setAudioFrameCallback(callback: IRtcAudioCallBack?): Int
    fun setMediaSideCallback(iRtcSeiCallBack: IRtcSeiCallBack?): Int

    fun enableInEarMonitoring(enabled: Boolean): Int

    fun setInEarMonitoringVolume(volume: Int): Int

    fun startAudioMixing(filePath: String?, loopback: Boolean, cycle: Int, startPos: Int): Int

    fun stopAudioMixing(): Int

    fun pauseAudioMixing(): Int

    fun resumeAudioMixing(): Int

    fun adjustAudioMixingVolume(volume: Int): Int

    fun adjustAudioMixingPublishVolume(volume: Int): Int

    fun getAudioMixingPublishVolume(): Int

    fun adjustAudioMixingPlayoutVolume(volume: Int): Int

    fun getAudioMixingPlayoutVolume(): Int

    fun getAudioMixingDuration(): Int

    fun getAudioMixingCurrentPosition(): Int

    fun setAudioMixingPosition(pos: Int): Int

    fun enableSoundPositionIndication(enabled: Boolean): Int

    fun setMusicListener(listener: IRtcMusicListener?)

    fun releaseEngine(useZego: Boolean)

    fun destroy()

    fun setLocalAudioFrameCallback(localAudioFrameCallback: IRtcLocalAudioFrameCallback?): Int
}
