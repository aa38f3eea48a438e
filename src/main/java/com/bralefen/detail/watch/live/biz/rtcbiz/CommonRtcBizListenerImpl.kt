/*
 * Owns at most one WorkerThread and forwards RTC link calls to it or to its host-in engine.
 * initWorker must run first: it builds the worker from a non-null RtcJoinBean, starts it if it is
 * not ready and hands its engine to VideoRenderEngine. Before that, and after releaseWorker or
 * destroyWorker null the worker, every forwarding call does nothing and the getters return null.
 * Callback events arrive through callBackEvent, which registerCallback adds to HostInCallback and
 * unregisterCallback and both teardown methods remove; getEventFlow exposes its events flow.
 */
package com.bralefen.detail.watch.live.biz.rtcbiz

import android.graphics.SurfaceTexture

import com.engine.logfile.LogManagerLite
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.video_render.engine.VideoRenderEngine
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread

import kotlinx.coroutines.flow.MutableSharedFlow

class CommonRtcBizListenerImpl : CommonRtcBizListener {

    companion object

    private var worker: WorkerThread? = null

    /**
     * Nothing in this class sets this flag, so configEngineEx always passes portrait as true.
     */
    private var landscape = false

    private val callBackEvent = HostInCallBackEventImpl()

    private val eventFlow: MutableSharedFlow<CommonRtcEvent> = callBackEvent.events

    /**
     * Local audio is muted on the engine before teardown; then callbacks and VideoRenderEngine are
     * detached before the worker exits.
     */
    override fun releaseWorker() {
        worker?.getHostInEngine()?.muteLocalAudioStream(true)
        LogManagerLite.getInstance().log("link_sdk", "---multilink---destroyWorker---stopAudio---this:${hashCode()}")
        HostInCallback.getInstance().removeCallBack(callBackEvent)
        VideoRenderEngine.setRtcEngine(null)
        worker?.exit(true)
        worker = null
    }

    override fun changeVideoInfo(width: Int, height: Int, frameRate: Int, bitrate: Int, portrait: Boolean) {
        worker?.changeVideoInfo(width, height, frameRate, bitrate, portrait)
    }

    override fun registerCallback() {
        HostInCallback.getInstance().addCallBack(callBackEvent)
    }

    // rotation, ts and format are not forwarded; the frame is stamped with the current time
    override fun pushFrame(bytes: ByteArray?, width: Int, height: Int, rotation: Int, ts: Long, format: Int) {
        worker?.onFrameAvailable(bytes, width, height, 0, System.currentTimeMillis(), 1)
    }

    override fun startRender(width: Int, height: Int, fps: Int, mode: String) {
        worker?.let {
            LogManagerLite.getInstance().log("CommonRtcBizListener", "---multilink---startRender $width - $height - $mode")
            // Renders from the worker's surface texture at the requested size; with no worker
            // nothing is started and nothing is logged.
            VideoRenderEngine.startRtcRender(it.getSurfaceTexture(width, height), width, height, fps)
        }
    }

    override fun enableAudioVolumeIndication(enable: Boolean) {
        worker?.enableAudioVolumeIndication(enable)
    }

    override fun configEngine(rtcJoinBean: RtcJoinBean, role: Int, vProfile: Int, portraitMode: Boolean, isMuteAudio: Boolean, rtmpUrl: String?) {
        worker?.configEngine(rtcJoinBean, role, vProfile, portraitMode, isMuteAudio, rtmpUrl)
    }

    override fun leaveChannel(channel: String) {
        worker?.leaveChannel(channel)
    }

    override fun getSurfaceTexture(previewWidth: Int, previewHeight: Int): SurfaceTexture? {
        return worker?.getSurfaceTexture(previewWidth, previewHeight)
    }

    /**
     * Unlike releaseWorker, this does not mute audio first, and it exits the worker before
     * clearing VideoRenderEngine's engine.
     */
    override fun destroyWorker() {
        LogManagerLite.getInstance().log("link_sdk", "---multilink---destroyWorker---destroyWorker---this:${hashCode()}")
        HostInCallback.getInstance().removeCallBack(callBackEvent)
        worker?.exit(true)
        VideoRenderEngine.setRtcEngine(null)
        worker = null
    }

    override fun initWorker(audioProfile: Int, audioScenario: Int, rtcJoinBean: RtcJoinBean?) {
        LogManagerLite.getInstance().log("CommonRtcBizListener", "---multilink---initWorker initWorker is $worker ,$rtcJoinBean this:${hashCode()}")
        // A worker is built only when none exists and rtcJoinBean is non-null; with a null bean
        // and no worker, the call only logs.
        if (worker == null) {
            if (rtcJoinBean != null) {
                worker = WorkerThread(audioProfile, audioScenario, rtcJoinBean)
            }
        }
        worker?.let { worker ->
            if (!worker.isReady) {
                worker.start()
                worker.waitForReady()
            }
            VideoRenderEngine.setRtcEngine(worker.getHostInEngine())
        }
    }

    /**
     * True from a successful initWorker until releaseWorker or destroyWorker, whether or not a
     * channel was joined.
     */
    override fun isActive(): Boolean = worker != null

    override fun unregisterCallback() {
        HostInCallback.getInstance().removeCallBack(callBackEvent)
    }

    override fun joinChannel(channel: String, uid: String, streamMode: Int) {
        worker?.joinChannel(channel, uid, streamMode)
    }

    override fun configEngineEx(rtcJoinBean: RtcJoinBean, role: Int, setting: FpsInfo, isMuteAudio: Boolean, rtmpUrl: String?) {
        worker?.configEngineEx(rtcJoinBean, role, setting.width, setting.height, setting.fps, setting.rate, !landscape, isMuteAudio, rtmpUrl)
    }

    /**
     * Returns callBackEvent's own events flow, so the same flow survives when the worker is
     * re-created.
     */
    fun getEventFlow() = eventFlow

    override fun muteLocalAudioStream(mute: Boolean) {
        worker?.getHostInEngine()?.muteLocalAudioStream(mute)
    }

    override fun muteLocalVideoStream(mute: Boolean) {
        worker?.getHostInEngine()?.muteLocalVideoStream(mute)
    }

    override fun getHostInEngine(): IRtcEngine? {
        return worker?.getHostInEngine()
    }

    /**
     * Only the engine preview stops; the worker is neither exited nor cleared.
     */
    override fun stopPreview() {
        LogManagerLite.getInstance().log("link_sdk", "---multilink---stopCamera $worker")
        worker?.getHostInEngine()?.stopPreview()
    }
}
