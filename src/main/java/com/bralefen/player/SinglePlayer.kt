/*
 * Wraps a single QHVCPlayer and decides when calls actually reach it. Scenes that open a stream
 * record themselves as bit flags in sceneStatus, and release() only tears the player down once
 * every flag has been removed. When SinglePlayManager reports caching enabled, openStream,
 * prepareAsync and start each skip work the player has already done, so a second scene can reuse a
 * live stream. The usual order is openStream, then prepareAsync and start, then release. Video
 * size events are cached here so that a listener attached later still receives the last known
 * size.
 */
package com.bralefen.player

import android.graphics.SurfaceTexture
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.editvideo.sdk.BaseProc
import com.bralefen.env.AppEnvLite
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import com.bralefen.video_render.manager.HJMediaConfigManager
import com.qihoo.livecloud.config.JInstanceSetting
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay
import com.qihoo.livecloud.utils.JStatInfo
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface
import com.qihoo.videocloud.IQHVCPlayer
import com.qihoo.videocloud.IQHVCPlayerAdvanced
import com.qihoo.videocloud.QHVCPlayer
import java.util.concurrent.atomic.AtomicInteger

class SinglePlayer : IQHVCPlayer.OnVideoSizeChangedListener {

    private val tag = "SinglePlayer"
    private val player = QHVCPlayer(AppEnvLite.getContext())
    /**
     * Bit set of scenes currently holding the player, built with SinglePlayerSceneType.addFlags
     * and removeFlags; zero means no scene holds it.
     */
    private val sceneStatus = AtomicInteger(0)

    /**
     * started, prepared and dataSourceSet only suppress repeat calls while
     * SinglePlayManager.isCacheEnabled() is true; with caching off, the guard methods below always
     * return false.
     */
    private var started = false//是否已调用 start
    private var prepared = false//是否已调用 prepareAsync
    private var dataSourceSet = false//setDataSource完成

    private var sn: String? = null
    private var usign: String? = null
    private var pullUrl: String? = null
    private var encodeType: Int = 0
    private var channelId: String? = null

    //是否已调用 setInstanceSetting 设置配置
    private var instanceSettingApplied = false

    /**
     * Mirrors the last value passed to disableRender.
     */
    var isInBackground: Boolean = false
        private set

    /**
     * -1 means no size has been reported yet; onVideoSizeChanged overwrites all three values
     * together.
     */
    private var videoHandle: Int = -1
    private var videoWidth: Int = -1
    private var videoHeight: Int = -1
    private var videoSizeListener: IQHVCPlayer.OnVideoSizeChangedListener? = null

    fun setEntryMode(m: Int) {
        player?.setEntryMode(m)
    }

    fun setGLThreadListener(listener: SurfaceTextureEGLSurface.GLThreadListener) {
        player?.setGLThreadListener(listener)
    }

    fun setMute(mute: Boolean) {
        LogManagerLite.getInstance().log(tag, "setMute $mute , sn = $sn")
        player?.setMute(mute)
    }


    fun setOnAudioPCMListener(listener: IQHVCPlayerAdvanced.OnAudioPCMListener?) {
        player?.setOnAudioPCMListener(listener)
    }

    fun setOnAudioVolumeListener(listener: IQHVCPlayerAdvanced.OnAudioVolumeListener?, interval: Long) {
        player?.setOnAudioVolumeListener(listener, interval)
    }

    fun setOnBufferingEventListener(listener: IQHVCPlayer.OnBufferingEventListener?) {
        player?.setOnBufferingEventListener(listener)
    }

    fun setOnCompletionListener(listener: IQHVCPlayer.OnCompletionListener?) {
        player?.setOnCompletionListener(listener)
    }

    fun setOnCustomizeSeiMetaListener(listener: IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener?) {
        player?.setOnCustomizeSeiMetaListener(listener)
    }

    fun setOnErrorListener(listener: IQHVCPlayer.OnErrorListener?) {
        player?.setOnErrorListener(listener)
    }

    fun setOnInfoListener(listener: IQHVCPlayer.OnInfoListener?) {
        player?.setOnInfoListener(listener)
    }

    fun setOnPlayerNetStatsListener(listener: IQHVCPlayerAdvanced.OnPlayerNetStatsListener?) {
        player?.setOnPlayerNetStatsListener(listener)
    }

    fun setOnPreparedListener(listener: IQHVCPlayer.OnPreparedListener?) {
        player?.setOnPreparedListener(listener)
    }

    fun setOnProgressChangeListener(listener: IQHVCPlayer.onProgressChangeListener?) {
        player?.setOnProgressChangeListener(listener)
    }

    fun setOnSeekCompleteListener(listener: IQHVCPlayer.OnSeekCompleteListener?) {
        player?.setOnSeekCompleteListener(listener)
    }

    fun setOnSeiMetaListener(listener: IQHVCPlayerAdvanced.OnSeiMetaListener?) {
        player?.setOnSeiMetaListener(listener)
    }

    fun setOnTransferSeiDecodeListener(listener: IQHVCPlayerAdvanced.OnTransferSeiDecodeListener) {
        player.setOnTransferSeiDecodeListener(listener)
    }

    fun setVideoSizeListener(listener: IQHVCPlayer.OnVideoSizeChangedListener?) {
        this.videoSizeListener = listener
        // Replays the cached size to a listener attached after the first size event, so it does
        // not wait for the next change.
        if (videoWidth >= 0 && videoHeight >= 0) {
            listener?.onVideoSizeChanged(videoHandle, videoWidth, videoHeight)
        }
    }

    fun setSurface(from: String, surfaceTexture: SurfaceTexture?) {
        LogManagerLite.getInstance()
            .log(tag, "setSurface: $surfaceTexture,from = $from sn = $sn")
        player?.setSurface(from, surfaceTexture)
    }

    fun setSurfaceViewport(
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        player?.setSurfaceViewport(x, y, width, height)
    }

    fun start() {
        // Once started is true and caching is on, repeated start() calls only log; with caching
        // off every call reaches the player.
        if (!isStarted()) {
            LogManagerLite.getInstance().log(tag, "start sn = $sn")
            player?.start()
            started = true
        } else {
            LogManagerLite.getInstance().log(tag, "not start sn = $sn")
        }
    }

    fun addToGroup(groupId: Int) {
        player?.addToGroup(groupId)
    }

    /**
     *  设置禁用渲染
     */
    fun disableRender(b: Boolean) {
        LogManagerLite.getInstance().log(tag, "disableRender inBackground = $b ,sn = $sn")
        // Recorded before forwarding, so isInBackground reflects the request even if the player
        // ignores it.
        isInBackground = b
        player?.disableRender(b)
    }

    fun getCurrentPosition(): Int {
        return player?.currentPosition ?: 0
    }

    fun getCurrentStreamTime(): Long {
        return player?.currentStreamTime ?: 0
    }

    fun getDuration(): Int {
        return player?.duration ?: 0
    }

    fun getMediaInformation(): Map<String, Any>? {
        return player?.mediaInformation
    }

    fun getPlayer(): QHVCPlayer = player

    fun getPlayerId(): Long {
        return player?.playerId ?: 0
    }

    fun isPaused(): Boolean {
        return player?.isPaused ?: false
    }

    override fun onVideoSizeChanged(handle: Int, widthHXW: Int, heightHXW: Int) {
        // The size is cached before forwarding so setVideoSizeListener can replay it later.
        this.videoHandle = handle
        this.videoWidth = widthHXW
        this.videoHeight = heightHXW
        videoSizeListener?.onVideoSizeChanged(handle, widthHXW, heightHXW)
    }

    fun pause() {
        LogManagerLite.getInstance().log(tag, "pause sn = $sn")
        player?.pause()
        // Clearing started lets the next start() resume playback instead of being skipped.
        started = false
    }

    /**
     * Returns true when prepareAsync was issued and false when it was skipped because the player
     * is already prepared with caching on.
     */
    fun prepareAsync(): Boolean {
        if (!isPrepareAllowed()) {
            LogManagerLite.getInstance().log(tag, "prepareAsync: sn = $sn")
            player?.prepareAsync()
            prepared = true
            return true
        } else {
            LogManagerLite.getInstance().log(tag, "not prepareAsync: sn = $sn")
            return false
        }
    }

    /**
     * 注册透传 SEI
     *
     * @param strUUID 自定义 UUID
     * @param seiType SEI 类型
     */
    fun registerTransferSei(strUUID: String, seiType: Int) {
        this.player.registerTransferSei(strUUID, seiType)
    }

    /**
     *       移除场景标志，所有场景都移除后才真正释放播放器
     */
    fun release(scene: Int, stopReason: Int) {
        // Example: with scenes 1 and 4 holding the player, status is 5; releasing scene 1 leaves
        // 4, which is nonzero, so only the log below runs.
        sceneStatus.set(SinglePlayerSceneType.removeFlags(sceneStatus.get(), scene))
        if (sceneStatus.get() == 0) {
            LogManagerLite.getInstance().log(tag, "release sn = ${sn}")

            sn?.let {
                // Removes the sn mapping from the manager before teardown.
                SinglePlayManager.getInstance().removeWatchSnPlayer(it)
            }
            // Listeners are detached before stop and release so teardown does not deliver
            // callbacks to the previous owners.
            player?.setOnAudioVolumeListener(null, 0)
            player?.setOnAudioPCMListener(null)
            player?.setOnPreparedListener(null)
            player?.setOnInfoListener(null)
            player?.setOnBufferingEventListener(null)
            player?.setOnCompletionListener(null)
            player?.setOnErrorListener(null)
            player?.setOnVideoSizeChangedListener(null)
            player?.setOnSeiMetaListener(null)
            player.setOnTransferSeiDecodeListener(null)
            player?.setOnCustomizeSeiMetaListener(null)
            player?.stop(stopReason)
            player?.release()
            player?.setDisplay(null)
            // Resetting started, prepared and the stream identity means a later openStream cannot
            // match the old sn, and its prepareAsync and start calls go through.
            started = false
            prepared = false
            sn = null
            usign = null
            pullUrl = null
            channelId = null
            encodeType = 0
        } else {
            LogManagerLite.getInstance().log(tag, "not release sn = ${sn}")
        }
    }

    fun seekTo(ms: Int) {
        player?.seekTo(ms)
    }

    fun setControlParameter(json: String) {
        player?.setControlParameter(json)
    }

    fun openStream(
        multimediaSrcType: Int,
        sn: String,
        channelID: String,
        usign: String,
        pullUrl: String?,
        encodeType: Int,
        options: Map<String, Any>,
        sceneType: Int
    ) {
        // Scene type 2 replaces every existing flag instead of joining them. For example, status 5
        // becomes 2, while opening scene 4 from status 1 gives 5.
        if (sceneType == 2) {
            sceneStatus.set(sceneType)
        } else {
            sceneStatus.set(SinglePlayerSceneType.addFlags(sceneStatus.get(), sceneType))
        }
        // The scene flag is already recorded above, so a matching request joins the existing
        // stream. Only sn, usign and channelId are compared; pullUrl and encodeType are not.
        if (isDataSourceSet() && TextUtils.equals(this.sn, sn)
            && TextUtils.equals(this.usign, usign)
            && TextUtils.equals(this.channelId, channelID)
        ) {
            LogManagerLite.getInstance()
                .log(tag, "not setDataSource: this=$this,type=$multimediaSrcType,sn=$sn,pullUrl=$pullUrl")
            return
        }

        LogManagerLite.getInstance()
            .log(tag, "setDataSource: this=$this,type=$multimediaSrcType,sn=$sn,pullUrl=$pullUrl")
        // A new source resets started and prepared so the following prepareAsync and start are not
        // skipped.
        this.sn = sn
        this.usign = usign
        this.pullUrl = pullUrl
        this.encodeType = encodeType
        this.channelId = channelID
        started = false
        prepared = false
        // Stats collection and instance settings are only configured when this config flag is on.
        if (HJMediaConfigManager.isOpenDotEnabled) {
            //采集视频云 SDK 内部性能数据
            val statInfo = JStatInfo()
            statInfo.setEnable(true)
            statInfo.setTest(false)
            //传入用户的id
            var uid: String?
            try {
                // Falls back to the guest uid when there is no user id. If the id is null or not
                // numeric, toLong or !! throws, and the catch block sets a fixed uid instead.
                uid = UserUtilsLite.getUserId()
                if (TextUtils.isEmpty(uid)) {
                    uid = UserUtilsLite.getGuestUid()
                }
                statInfo.setUid(uid!!.toLong())
            } catch (e: Exception) {
                statInfo.setUid(123456L)
                e.printStackTrace()
            }
            statInfo.setSn(sn)
            statInfo.setInterval(10)
            //传入设备 id，取不到时使用 UserUtilsLite.getGuestUid()
            var device = Utils.getSsaid()
            // Uses the guest uid as the device id when getSsaid returns nothing.
            if (TextUtils.isEmpty(device)) {
                device = UserUtilsLite.getGuestUid()
            }
            statInfo.setDevice(device)
            //事件回调切到 ThreadUtils 后交给 BaseProc 处理
            statInfo.setNotify { event_id, evt, msg ->
                postNotify(
                    event_id,
                    evt,
                    msg
                )
            }
            this.player?.setStatInfo(statInfo)
            //如果之前没有调用过 setInstanceSetting，则调用
            if (!instanceSettingApplied) {
                //获取开关配置
                val settingInfo = HJMediaConfigManager.controlConfig
                //解析
                val instanceSetting: JInstanceSetting? =
                    if (!TextUtils.isEmpty(settingInfo)) {
                        // An empty config string yields null here, which leads to a default
                        // JInstanceSetting. instanceSettingApplied limits this block to once per
                        // wrapper.
                        JInstanceSetting.deserialInfo(settingInfo)
                    } else {
                        null
                    }
                //如果为null，则使用默认配置
                player?.setInstanceSetting(
                    instanceSetting ?: JInstanceSetting()
                )
                //标记已设置
                instanceSettingApplied = true
            }
        }

        // With a pull URL, the source type is forced to 0 and the URL and encodeType are passed
        // along; without one, multimediaSrcType is used and both are left out.
        if (!TextUtils.isEmpty(pullUrl)) {
            this.player?.setDataSource(
                0, sn, channelID, usign, options, pullUrl, encodeType
            )
        } else {
            this.player?.setDataSource(
                multimediaSrcType,
                sn,
                channelID,
                usign,
                options
            )
        }

        // Registering this object routes size events through onVideoSizeChanged, which caches
        // them.
        this.player?.setOnVideoSizeChangedListener(this)
        // Set only after setDataSource, so an identical openStream call can return early.
        dataSourceSet = true
    }

    /**
     * Does not touch sceneStatus, sn or dataSourceSet. If no openStream has set flags, any
     * release() call finds the status at zero and tears the player down.
     */
    fun openUrl(multimediaSrcType: Int, playUrl: String, channelID: String, options: Map<String, Any>) {
        LogManagerLite.getInstance().log(tag, "setDataSource: playUrl = $playUrl")
        player.setOnVideoSizeChangedListener(this)
        player.setDataSource(multimediaSrcType, playUrl, channelID, options)
    }

    fun setDisplay(display: ILiveCloudDisplay) {
        player?.setDisplay(display)
    }


    private fun isPrepareAllowed(): Boolean {
        // True means prepareAsync was already issued while caching is on, which is the case where
        // prepareAsync skips the call.
        return prepared && SinglePlayManager.isCacheEnabled()
    }

    private fun isDataSourceSet(): Boolean {
        return dataSourceSet && SinglePlayManager.isCacheEnabled()
    }

    private fun isStarted(): Boolean {
        return started && SinglePlayManager.isCacheEnabled()
    }

    companion object {
        /**
         * Only msg is forwarded: eventId and code are dropped, and the dispatch runs on a
         * ThreadUtils worker rather than the stats callback thread.
         */
        private fun postNotify(eventId: String?, code: Int, msg: String?) {
            ThreadUtils.execute {
                dispatchNotify(msg)
            }
        }

        private fun dispatchNotify(s: String?) {
            BaseProc.h(s)
        }
    }


}
