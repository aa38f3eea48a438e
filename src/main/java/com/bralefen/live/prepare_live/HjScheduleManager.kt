/*
 * Holds the schedule info taken from a stream response (sn, push URL and the raw origin JSON) and
 * configures the push SDK instance for broadcasting. startPrepareLive reuses the cached info when
 * isReady() holds; otherwise it requests the prepare-live topic, stores the returned stream
 * through updateFromStream, and then calls startLive. startLive configures the kit and hands it to
 * the callback together with sn and the push URL, and every failure path reports three nulls
 * instead. createLiveKit builds a kit from explicit arguments and never reads or changes the
 * cached fields. reset clears the whole cache, and applyPublishStats forwards the raw JSON to a
 * kit.
 */
package com.bralefen.live.prepare_live

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonObject
import com.bralefen.config.VideoRenderSurfaceViewPlugin
import com.bralefen.env.AppEnvLite
import com.bralefen.live.LiveDataInfo
import com.bralefen.location.Location
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.video_render.manager.HJMediaConfigManager
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings
import com.qihoo.livecloud.livekit.api.QHVCPublishSettings
import com.qihoo.livecloud.sdk.QHVCNotify

object HjScheduleManager {
    private const val TAG = "HjScheduleManager"
    /**
     * updateFromStream sets sn and pushUrl and reset clears them; isReady requires both to be
     * non-empty.
     */
    var sn: String? = null
    var pushUrl: String? = null

    /**
     * This object only ever sets this flag to false, in updateFromStream and in reset.
     */
    var pendingRefresh: Boolean = false

    /**
     * Raw schedule JSON from the stream, kept so applyPublishStats can pass it to the kit as a
     * string.
     */
    private var originJson: JsonObject? = null

    /**
     * 更新调度信息
     */
    fun updateFromStream(info: LiveDataInfo.StreamInfo) {
        // Every field is overwritten, null values included, so a stream missing push_url leaves
        // isReady false even if an older URL was cached.
        sn = info.sn
        pushUrl = info.push_url
        originJson = info.origin_deprecated
        pendingRefresh = false
    }

    /**
     * 清除调度信息
     */
    fun reset() {
        sn = null
        pushUrl = null
        originJson = null
        pendingRefresh = false
    }

    /**
     * 调度信息是否有效
     */
    fun isReady(): Boolean {
        // TextUtils.isEmpty treats null and "" the same, so sn="abc" with pushUrl="" gives false.
        return !TextUtils.isEmpty(sn) && !TextUtils.isEmpty(pushUrl)
    }

    /**
     * 将调度原始信息设置为推流统计信息
     */
    fun applyPublishStats(liveKit: QHVCLiveKitAdvanced?) {
        // Does nothing when no origin JSON is cached or when liveKit is null.
        originJson?.let {
            val statsInfo = it.toString()
            liveKit?.setPublishStatsInfo(statsInfo)
        }
    }

    /**
     * 请求推流配置
     */
    fun startPrepareLive(isUseH265: Boolean, callback: IPrepareLiveLitener) {
        // The cached path sends no request, so cached info is reused until reset or
        // updateFromStream replaces it.
        if (isReady()) {
            startLive(isUseH265, callback)
        } else {
            val listener = object : ModelRequestListener<LiveDataInfo> {
                override fun onResponse(response: LiveDataInfo?) {
                    // If the response or its stream is null, the caller gets all nulls.
                    if (response?.stream == null) {
                        callback.onPrepared(null, null, null)
                        return
                    }
                    response.let {
                        it.stream?.let { streamInfo ->
                            updateFromStream(streamInfo)
                            // Checked again because the stream may still lack sn or push_url; in
                            // that case the caller gets nulls instead of a half-configured kit.
                            if (isReady()) {
                                startLive(isUseH265, callback)
                            } else {
                                callback.onPrepared(null, null, null)
                            }
                        }
                    }
                }

                // Left empty: only onResponse and onFailure reach the callback.
                override fun onAsyncResponse(response: LiveDataInfo?) {
                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    msg: String,
                    extra: LiveDataInfo?
                ) {
                    // A failure reports the same three nulls as an empty response, so the caller
                    // cannot tell the two apart.
                    callback.onPrepared(null, null, null)
                }
            }
            val request: HttpRequest<LiveDataInfo> = ModelRequest<LiveDataInfo>(HttpConstant.TOPIC.PREPARE_LIVE, listener)
            // The support_encode query value follows the codec choice: "h265" when isUseH265 is
            // set, "h264" otherwise.
            if (isUseH265) {
                request.addGetParameter("support_encode", "h265")
            } else {
                request.addGetParameter("support_encode", "h264")
            }
            request.addGetParameter("need_stream", "1")
            request.addGetParameter("only_stream", "1")
            // The request runs asynchronously, so on this path the callback fires later from the
            // listener, after startPrepareLive has returned.
            HttpClient.executeAsync(request)
        }
    }

    /**
     * 开始直播
     * @param isUseH265 是否使用 265 编码
     */
    private fun startLive(isUseH265: Boolean, listener: IPrepareLiveLitener) {
        val currentTimeMillis = System.currentTimeMillis()
        // 向SDK提交gps位置信息
        try {
            // Any exception from the GPS notification is printed and swallowed, so kit setup still
            // continues.
            QHVCNotify.notifyGpsZoneInfo(
                Location.getLongitude(),
                Location.getLatitude()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val liveKit = QHVCLiveKitAdvanced.getInstance(AppEnvLite.getContext())
        // 设置 SDK 渠道标识
        liveKit.setChannelId("live_bralefen_v2")

        val mediaSettingsBuilder = QHVCMediaSettings.Builder()
        val publishSettingsBuilder = QHVCPublishSettings.Builder()

        val mediaConfigManager = HJMediaConfigManager
        //是否启动丢帧策略
        publishSettingsBuilder.setNewDrop(mediaConfigManager.newDrop)
        //丢帧阈值
        publishSettingsBuilder.setDropThreshold(mediaConfigManager.dropThreshold)
        //P帧丢帧阈值
        publishSettingsBuilder.setPframeDropThreshold(mediaConfigManager.pframeDropThreshold)
        //I帧丢帧阈值
        publishSettingsBuilder.setIframeDropThreshold(mediaConfigManager.iframeDropThreshold)

        var bitrate: Int
        // Input and output video formats are set as a pair and depend only on the codec flag.
        if (isUseH265) {
            mediaSettingsBuilder.setInputVideoFormat(16)
                .setOutputVideoFormat(16)
        } else {
            mediaSettingsBuilder.setInputVideoFormat(0)
                .setOutputVideoFormat(0)
        }
        //设置编码方式为硬编
        liveKit.setEncodeMethod(1)
        // Example: a saved resolution of 720 gives 720x1280 at 1536000 bps; 504 and 360 set their
        // own size at 800*1024 = 819200 bps; any other value sets no hard encode size and still
        // uses 819200 bps.
        bitrate = when (PreferenceManager.getLiveResolution()) {
            720 -> {
                liveKit.setHardEncodeSize(720, 1280)
                1536000
            }
            504 -> {
                liveKit.setHardEncodeSize(504, 896)
                800 * 1024
            }
            360 -> {
                liveKit.setHardEncodeSize(360, 640)
                800 * 1024
            }
            else -> {
                800 * 1024
            }
        }
        //设置输入、输出的音频格式
        mediaSettingsBuilder.setInputAudioFormat(0)
        mediaSettingsBuilder.setOutputAudioFormat(0)
        //不启用sdk自带音频采集输入
        liveKit.setEnableAudio(false)
        liveKit.setMediaSettings(mediaSettingsBuilder.build())
        //设置初始码率，单位bps
        liveKit.setBitrate(bitrate)
        //设置是否启用自适应码率，值为1时启用
        liveKit.setAutoAdjustState(1)
        //设置丢帧策略
        liveKit.setPublishSettings(publishSettingsBuilder.build())
        // 设置测试调度地址
        if (HttpConstant.IS_TEST_ENV) {
            liveKit.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.testScheduleUrl)
        } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.customScheduleUrl)) {
            liveKit.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.customScheduleUrl)
        }
        // On both paths isReady() has already confirmed that sn and pushUrl are non-empty at this
        // point.
        liveKit.setSn(sn)
        liveKit.setRtmpPushAddr(pushUrl)

        // Called synchronously from startLive with the fully configured kit.
        listener.onPrepared(liveKit, sn, pushUrl)
    }

    /**
     * 创建并配置推流 SDK 实例
     */
    fun createLiveKit(
        context: Context,
        useHardwareEncode: Boolean,
        useSdkAudioInput: Boolean,
        isUseH265: Boolean,
        resolution: Int
    ): QHVCLiveKitAdvanced {
        // Unlike startLive, this sets no sn or push address, so the caller must provide them
        // before publishing.
        val liveKitAdvanced = QHVCLiveKitAdvanced.getInstance(context.applicationContext)
        // 设置 SDK 渠道标识
        liveKitAdvanced.setChannelId("live_bralefen_v2")

        val mediaSettingsBuilder = QHVCMediaSettings.Builder()
        val publishSettingsBuilder = QHVCPublishSettings.Builder()

        val mediaConfigManager = HJMediaConfigManager
        //是否启动丢帧策略
        publishSettingsBuilder.setNewDrop(mediaConfigManager.newDrop)
        //丢帧阈值
        publishSettingsBuilder.setDropThreshold(mediaConfigManager.dropThreshold)
        //P帧丢帧阈值
        publishSettingsBuilder.setPframeDropThreshold(mediaConfigManager.pframeDropThreshold)
        //I帧丢帧阈值
        publishSettingsBuilder.setIframeDropThreshold(mediaConfigManager.iframeDropThreshold)

        // 819200 bps is the default; only hardware encoding at resolution 720 raises it to
        // 1536000.
        var bitrate = 800 * 1024
        if (useHardwareEncode) {
            if (isUseH265) {
                mediaSettingsBuilder.setInputVideoFormat(16)
                    .setOutputVideoFormat(16)
            } else {
                mediaSettingsBuilder.setInputVideoFormat(0)
                    .setOutputVideoFormat(0)
            }
            //设置编码方式为硬编
            liveKitAdvanced.setEncodeMethod(1)
            // A resolution other than 720, 504 or 360 leaves the hard encode size unset.
            when (resolution) {
                720 -> {
                    liveKitAdvanced.setHardEncodeSize(720, 1280)
                    bitrate = 1536000
                }
                504 ->
                    liveKitAdvanced.setHardEncodeSize(504, 896)
                360 ->
                    liveKitAdvanced.setHardEncodeSize(360, 640)
            }
        } else {
            //设置编码方式为软编
            liveKitAdvanced.setEncodeMethod(2)
            mediaSettingsBuilder.setInputVideoFormat(4096)
                .setOutputVideoFormat(0)
            //设置编码的宽高
            mediaSettingsBuilder.setCodecWidth(360)
            mediaSettingsBuilder.setCodecHeight(640)
            //设置帧率
            mediaSettingsBuilder.setFps(15)
            //关闭只写入文件
            publishSettingsBuilder.setOnlyToFile(0)
            liveKitAdvanced.setHardEncodeSize(1)
        }
        //设置音频参数
        if (useSdkAudioInput) {
            //使用sdk音频采集
            mediaSettingsBuilder.setTargetBitrate(96000)
            mediaSettingsBuilder.setSampleRate(44100)
        } else {
            //不启用sdk自带音频采集输入
            mediaSettingsBuilder.setInputAudioFormat(0)
            mediaSettingsBuilder.setOutputAudioFormat(0)
        }
        liveKitAdvanced.setEnableAudio(useSdkAudioInput)
        liveKitAdvanced.setMediaSettings(mediaSettingsBuilder.build())
        //设置初始码率，单位bps
        liveKitAdvanced.setBitrate(bitrate)
        //设置是否启用自适应码率，值为1时启用
        liveKitAdvanced.setAutoAdjustState(1)
        //设置丢帧策略
        liveKitAdvanced.setPublishSettings(publishSettingsBuilder.build())
        // 设置测试调度地址
        if (HttpConstant.IS_TEST_ENV){
                liveKitAdvanced.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.testScheduleUrl)
            } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.customScheduleUrl)) {
                liveKitAdvanced.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.customScheduleUrl)
            }

        return liveKitAdvanced
    }
}
