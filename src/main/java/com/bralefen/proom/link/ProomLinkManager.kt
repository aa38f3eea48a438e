/*
 * Coordinates a room's co-hosting link by fronting a LinkPlayManager that pulls remote streams, a
 * LinkPublishManager that publishes the local stream, and a RoomAudioSpectrumSession that is
 * entered and left as the link state changes. Most public methods forward straight to the publish
 * manager. The class itself keeps only the linking and low-latency flags, the bound target surface
 * and whether a face effect is showing. startLink and startLowLatency enter the spectrum room;
 * stopLink, setLowLatency(false), endSession and onRtcStats leave it. Messages posted to the weak
 * handler come back through handleMessage, which drives face effects on the publish manager's
 * camera effect widget, but draws only after bindTargetScreen has supplied a surface.
 */
package com.bralefen.proom.link

import android.app.Activity
import android.graphics.Rect
import android.os.Message
import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.GlobalFunctionsLite
import com.bralefen.base.WeakHandler
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.env.AppEnvLite
import com.bralefen.env.WidgetSubZorder
import com.bralefen.live.bean.ItemData
import com.bralefen.live.faceu.getFaceuDir
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.utils.getMediaPipeModelDir
import com.bralefen.proom.bean.requestLowLatencyInfo
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.LiquifyManager
import com.bralefen.video_render.IVideoAudioVolumeListener
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import java.io.File

class ProomLinkManager : WeakHandler.IHandler {
    /**
     * Receives each call made through setLinking and, before any effect handling, every message
     * that reaches handleMessage.
     */
    interface LinkingListener {
        fun onLinkingChanged(isLinking: Boolean)
        fun onHandlerMessage(msg: Message?)
    }

    /**
     * Holds this manager as its handler target, so messages posted to it return through
     * handleMessage.
     */
    private val handler = WeakHandler(this)
    private val spectrumSession = RoomAudioSpectrumSession()
    /**
     * These callbacks read the listener field at the moment they fire. A listener set later
     * through setListener still receives them, and events are dropped while the field is null.
     */
    private val playManager = LinkPlayManager(object : LinkPlayManager.LinkPlayListener {
        override fun onPlayStream(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType) {
            listener?.onRenderStream(uid, sn, pullUrl, renderType)
        }

        override fun onSeiMeta(uid: String?, type: Int, timestamp: Long, bytes: ByteArray?) {
            listener?.onSeiMeta(uid, type, timestamp, bytes)
        }
    })
    private val publishManager = LinkPublishManager()

    private var listener: ProomLinkManagerListener? = null
    private var surface: TargetScreenSurface? = null
    /**
     * True while a non-empty face effect path is applied; applyFaceuGift checks it to clear that
     * effect before playing a gift.
     */
    private var effectActive = false
    /**
     * Changed only through setLinking; startLowLatency's response handlers check it so that
     * low-latency results arriving after a link has started do not touch the publish manager.
     */
    private var linking = false
    /**
     * Decides in stopLink whether ending a link falls back to low latency or stops outright. It is
     * cleared when the low-latency request fails or returns no data.
     */
    private var lowLatencyEnabled = false
    private var linkingListener: LinkingListener? = null

    companion object

    fun setLinkingListener(linkingListener: LinkingListener?) {
        this.linkingListener = linkingListener
    }

    fun setLowLatencyCallback(callback: LowLatencyCallback?) {
        publishManager.setLowLatencyCallback(callback)
    }

    fun setPartyRoom(partyRoom: Boolean) {
        publishManager.setPartyRoom(partyRoom)
    }

    fun setAudioVolumeListener(enable: Boolean, listener: IVideoAudioVolumeListener?) {
        playManager.setAudioVolumeListener(enable, listener)
    }

    fun setListener(listener: ProomLinkManagerListener?) {
        this.listener = listener
    }

    fun setVideoProfile(profile: Int, scenario: Int) {
        publishManager.setVideoProfile(profile, scenario)
    }

    fun setPublishListener(publishListener: LinkPublishManager.LinkPublishListener) {
        publishManager.setPublishListener(publishListener)
    }

    fun setTcrListener(tcrListener: LinkPublishManager.LinkTcrListener) {
        publishManager.setTcrListener(tcrListener)
    }

    fun setRtcBizListener(rtcBizListener: CommonRtcBizListener?) {
        publishManager.setRtcBizListener(rtcBizListener)
    }

    /**
     * The stored surface gates the face effect calls: applyEffect, applyFaceuGift and clearEffect
     * skip drawing while it is null.
     */
    fun bindTargetScreen(videoTargetScreenSurface: TargetScreenSurface, activity: Activity?) {
        this.surface = videoTargetScreenSurface
        playManager.bindTargetScreen(videoTargetScreenSurface)
        publishManager.bindTargetScreen(videoTargetScreenSurface, activity)
    }

    fun updateRenderPosition(pos: Int, uid: String?, rect: Rect?, mediaViewPos: Int, full: Boolean) {
        publishManager.updateRenderPosition(pos, uid, rect, mediaViewPos, full)
        playManager.updateRenderPosition(pos, uid, rect, mediaViewPos, full)
    }

    /**
     * Starts pulling the room's streams and only hands publishConfig to the publish manager for
     * later use by the link calls.
     */
    fun startPlay(roomInfo: LinkPlayManager.LinkRoomInfo, publishConfig: LinkPublishManager.LinkPublishConfig) {
        playManager.startPlay(roomInfo)
        publishManager.setPublishConfig(publishConfig)
    }

    /**
     * The spectrum room is entered and linking is marked before the publish manager joins, so
     * linking listeners hear of the link first and any low-latency response still in flight is
     * ignored.
     */
    fun startLink(joinRoomId: String, publishRenderInfo: LinkPublishManager.PublishRenderInfo?, rtcJoinBean: RtcJoinBean?) {
        spectrumSession.enterRoom(joinRoomId)
        setLinking(true)

        publishManager.setPublishRenderInfo(publishRenderInfo)
        publishManager.startLink(joinRoomId, rtcJoinBean)
    }

    /**
     * The spectrum room is entered and the flag is set right away; the low-latency info itself is
     * fetched asynchronously.
     */
    fun startLowLatency(joinRoomId: String, roomId: String, liveId: String) {
        spectrumSession.enterRoom(joinRoomId)
        lowLatencyEnabled = true
        requestLowLatencyInfo(roomId, liveId, {
            LogManager.getInstance().log("proom-new", "getLowLatencyInfo link/watch isLinking = $linking ,isLowlatency = $lowLatencyEnabled")
            // A response that arrives after startLink has begun is only logged and changes
            // nothing.
            if (!linking) {
                val data = it?.optJSONObject("data")
                // The flag is checked again because setLowLatency(false) may have run while the
                // request was in flight. A response with a data object but the flag already false
                // takes the else branch and reports not ready.
                if (data != null && lowLatencyEnabled) {
                    LogManager.getInstance().log("proom-new", "getLowLatencyInfo isLowlatency")
                    publishManager.setLowLatencyInfo(joinRoomId, data)
                    publishManager.setLowLatencyReady(true)
                } else {
                    LogManager.getInstance().log("proom-new", "getLowLatencyInfo not isLowlatency")
                    lowLatencyEnabled = false
                    publishManager.setLowLatencyReady(false)
                }
            }
        }, {
            // On failure the flag is cleared even while linking, so a later stopLink stops
            // outright instead of returning to low latency; readiness is reported only when no
            // link is running.
            lowLatencyEnabled = false
            if (!linking) {
                publishManager.setLowLatencyReady(false)
            }
        })
    }

    fun stopPublishing() {
        publishManager.stopPublishing()
    }

    /**
     * The spectrum session stays alive only in the case that goes back to low latency, which is
     * releaseRoom false with low latency on.
     */
    fun stopLink(releaseRoom: Boolean, rtcJoinBean: RtcJoinBean?) {
        if (releaseRoom || !lowLatencyEnabled) {
            spectrumSession.leaveRoom()
        }
        setLinking(false)
        // Three outcomes: with low latency and releaseRoom true the link stops; with low latency
        // and releaseRoom false it returns to low latency using rtcJoinBean; without low latency
        // the link stops whatever releaseRoom says.
        if (lowLatencyEnabled) {
            if (releaseRoom) {
                publishManager.stopLink()
            } else {
                publishManager.returnToLowLatency(rtcJoinBean)
            }
        } else {
            publishManager.stopLink()
        }
        // FPS info is cleared on every path.
        publishManager.setFpsInfo(null)
    }

    fun endSession() {
        spectrumSession.leaveRoom()
        publishManager.endSession()
    }

    fun resetPublish() {
        publishManager.resetPublish()
    }

    /**
     * Resuming happens only when the publish manager still has a publish URL: it rejoins first,
     * then resumes publishing. The return value tells the caller whether that happened.
     */
    fun resumeLink(rtcJoinBean: RtcJoinBean?): Boolean {
        if (!TextUtils.isEmpty(publishManager.getPublishUrl())) {
            publishManager.joinLink(false, rtcJoinBean)
            publishManager.resumePublish()
            return true
        }
        return false
    }

    fun setUserSign(uid: String?, usign: String?) {
        publishManager.setUserSign(uid, usign)
    }

    /**
     * Turning low latency off leaves the spectrum room first; turning it on does not enter one,
     * since startLowLatency does that.
     */
    fun setLowLatency(lowLatency: Boolean) {
        if (!lowLatency) {
            spectrumSession.leaveRoom()
        }
        this.lowLatencyEnabled = lowLatency
        publishManager.setLowLatency(lowLatency)
    }

    /**
     * Only FPS reports for the logged-in user's uid are applied. For that uid, a null or invalid
     * report resets the stream FPS; reports for other uids are ignored.
     */
    fun onStreamInfo(uid: String?, streamBean: FpsInfo?) {
        if (TextUtils.equals(UserUtilsLite.getUserId(), uid)) {
            if (streamBean != null && streamBean.isValid()) {
                publishManager.updateStreamFps(streamBean)
            } else {
                publishManager.resetStreamFps()
            }
        }
    }

    fun setFpsInfo(fpsInfo: FpsInfo) {
        publishManager.setFpsInfo(fpsInfo)
    }

    fun getSpectrumSession(): RoomAudioSpectrumSession = spectrumSession

    fun getHandler(): WeakHandler = handler

    fun getRtcEngine(): IRtcEngine? = publishManager.getRtcEngine()

    /**
     * Uses the same publish URL check as resumeLink, but restarts without rejoining.
     */
    fun restartPublish() {
        val publishUrl = publishManager.getPublishUrl()
        if (!TextUtils.isEmpty(publishUrl)) {
            publishManager.restartPublish()
        }
    }

    /**
     * The linking listener and BeautyEffectManager see every message, including the two face
     * effect codes, before those codes are matched below.
     */
    override fun handleMessage(msg: Message?) {
        linkingListener?.onHandlerMessage(msg)
        BeautyEffectManager.instance.handleMessage(publishManager.cameraEffectWidget, surface, msg)
        when (msg?.what) {
            // Show the face effect carried by the message
            9812 -> {
                // A 9812 message whose obj is not ItemData is ignored.
                val itemData = msg?.obj as? ItemData
                if (itemData != null) {
                    applyItemEffect(true, itemData, false, null, null, 0)
                }
            }

            // Close the face effect
            9813 -> {
                applyItemEffect(false, null, false, null, null, 0)
            }
        }
    }

    /**
     * Every caller in this class passes isGift false, null revertItem and model, and repeatCount
     * 0, so the off branch always ends in clearEffect. isGift only feeds the log line.
     */
    private fun applyItemEffect(
        enable: Boolean,
        item: ItemData?,
        isGift: Boolean,
        revertItem: String?,
        model: GiftEffectModel?,
        repeatCount: Int
    ) {
        LogManager.getInstance().debug("proom-new faceU, b_on_off:$enable, str_id:$item, b_is_faceugift:$isGift, str_id_restore_when_off:$revertItem")
        // When turning on, an item with an id is drawn as a face effect from the face effect
        // directory if it is local, or played as a gift from the app directory's faceeff folder
        // otherwise; a missing item or an empty id clears instead.
        if (enable) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.id)) {
                    if (item.isLocal()) {
                        applyEffect(FileUtilsLite.getFaceEffDir() + item.id)
                    } else {
                        applyFaceuGift(GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "faceeff" + File.separator + item.id, model, repeatCount)
                    }
                } else {
                    clearEffect()
                }
            } else {
                clearEffect()
            }
        } else {
            if (!TextUtils.isEmpty(revertItem)) {
                if (item != null && item.isLocal()) {
                    applyEffect(FileUtilsLite.getFaceEffDir() + item.id)
                } else {
                    applyFaceuGift(GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "faceeff" + File.separator + revertItem, model, repeatCount)
                }
            } else {
                clearEffect()
            }
        }
    }

    /**
     * A non-empty path marks a face effect active and stops any playing gift, so the two are not
     * left on together. A null or empty path marks it inactive, and with a surface bound it passes
     * null through to clear the face effect. The return value is always 0.
     */
    private fun applyEffect(path: String?): Int {
        if (!TextUtils.isEmpty(path)) {
            effectActive = true
            publishManager.cameraEffectWidget?.stopGiftEffect()
        } else {
            effectActive = false
        }
        surface?.let {
            publishManager.cameraEffectWidget?.setFaceEffect(path, getFaceuDir() + "/GlobalEnv", getMediaPipeModelDir())
        }
        return 0
    }

    /**
     * Clears an active face effect before the gift starts. The gift plays on the bound surface at
     * the FaceU sub-z-order, and nothing plays when no surface is bound.
     */
    private fun applyFaceuGift(path: String, model: GiftEffectModel?, repeatCount: Int): Int {
        if (effectActive) {
            applyEffect(null)
        }
        surface?.let { target ->
            publishManager.cameraEffectWidget?.playGiftEffect(path, LiquifyManager.getLiquifyString(path), false, repeatCount, target, WidgetSubZorder.FaceU.ordinal)
        }
        return 0
    }

    /**
     * Stops any gift, clears the face effect only when a surface is bound, and resets the flag in
     * either case.
     */
    private fun clearEffect(): Int {
        publishManager.cameraEffectWidget?.stopGiftEffect()
        if (surface != null) {
            publishManager.cameraEffectWidget?.setFaceEffect(null, null, getMediaPipeModelDir())
        }
        effectActive = false
        return 0
    }

    fun onAudioVolume(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        publishManager.onAudioVolume(speakers, totalVolume)
    }

    fun onRoleChanged(oldRole: Int, newRole: Int) {
        publishManager.onRoleChanged(oldRole, newRole)
    }

    fun isLinking(): Boolean = linking

    fun setMute(muteVideo: Boolean, muteAudio: Boolean, mode: String?, ignoreRender: Boolean) {
        publishManager.setMute(muteVideo, muteAudio, "pub", mode, ignoreRender)
    }

    /**
     * The listener is notified on every call, even when the value does not change.
     */
    private fun setLinking(isLinking: Boolean) {
        linking = isLinking
        linkingListener?.onLinkingChanged(isLinking)
    }

    fun getListener(): ProomLinkManagerListener? = listener

    fun onError(errCode: Int) {
        publishManager.onError(errCode)
    }

    /**
     * The spectrum session is closed before the publish and play managers are released.
     */
    fun release() {
        spectrumSession.close()
        publishManager.release()
        playManager.release()
    }

    fun onRtcError(err: Int, errorCode: Int) {
        publishManager.onRtcError(err, errorCode)
    }

    fun onFirstVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int) {
        publishManager.onFirstVideoFrame(uid, width, height, elapsed)
    }

    /**
     * After the publish manager handles the join, the spectrum session gets the publish manager's
     * engine and the joined channel.
     */
    fun onJoinSuccess(channel: String, uid: String, elapsed: Int) {
        publishManager.onJoinSuccess(channel, uid, elapsed)
        spectrumSession.onEngineReady(getRtcEngine(), channel)
    }

    /**
     * The spectrum room is left before the stats are forwarded.
     */
    fun onRtcStats(stats: IMineRtcListener.RtcStats?) {
        spectrumSession.leaveRoom()
        publishManager.onRtcStats(stats)
    }

    fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {
        publishManager.onLocalVideoStats(stats)
    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        publishManager.onNetworkQuality(uid, txQuality, rxQuality)
    }

    fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {
        publishManager.onRemoteVideoStats(stats)
    }

    fun onRtcStatsRefresh(stats: IMineRtcListener.RtcStats?) {
        publishManager.onRtcStatsRefresh(stats)
    }

    fun onUserOffline(uid: String?, reason: Int) {
        publishManager.onUserOffline(uid, reason)
    }

    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        publishManager.onVideoSizeChanged(uid, width, height, rotation)
    }
}
