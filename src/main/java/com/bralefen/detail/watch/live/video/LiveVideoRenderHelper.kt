/*
 * Builds the RenderItemInfo that describes one stream to the video renderer. It copies the stream
 * identifiers and flags, then fills in values read from global config and preferences. The
 * LiveWatch extension feeds its own fields into createRenderItemInfo and maps authorId through the
 * caller's uidBuilder. It leaves the linking, widget, hide, mode and cloud-game options at their
 * defaults.
 */
package com.bralefen.detail.watch.live.video

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.core.toRenderType
import com.bralefen.dynamicloader.DynamicLoaderMgr
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.video_render.RenderItemInfo

/**
 * 创建渲染对象信息
 */
fun LiveWatch.buildRenderItemInfo(
    disableAudio: Boolean,
    position: Int,
    uidBuilder: (String?) -> String,
    liveType: LiveVideoType
) = createRenderItemInfo(
    sn = sn,
    pullUrl = pullUrl,
    encode = encode,
    channel = channel,
    usign = usign, disableAudio = disableAudio,
    authorId = uidBuilder(authorId),
    liveType = liveType
)


/**
 * 创建渲染对象信息
 * @param isLinking 是否正在连麦
 */
fun createRenderItemInfo(
    sn: String,
    pullUrl: String?,// 可能是连麦的地址
    encode: String?,
    channel: String,
    usign: String,
    disableAudio: Boolean,
    authorId: String?,
    isLinking: Boolean = false,
    widgetExtInfo: WidgetExtInfo? = null,
    hideVideo: Boolean = false,
    mode: String = "",
    isCloudGame: Boolean = false,
    liveType: LiveVideoType
): RenderItemInfo {
    return RenderItemInfo().apply {
        renderType = liveType.toRenderType()
        if (isLinking) {
            frontCamera = true //默认是前置摄像头
            modeType = widgetExtInfo?.liveMode ?: 0
        } else {
            // Outside a link, H.264 forcing is switched off. In the linking branch it keeps the
            // RenderItemInfo default.
            isForcePlayH264 = false
        }
        this.channel = channel
        this.usign = usign
        this.sn = sn
        this.pullUrl = pullUrl
        this.encode = encode
        uid = authorId
        this.disableAudio = disableAudio
        LogManagerLite.getInstance().log("LiveVideoFragment", "disableAudio 1 = $disableAudio")
        // The model path and the hard-decoding flag are read when the item is built, so a built
        // item keeps the values seen here.
        mediapipeModelPath = DynamicLoaderMgr.getInstance().getMediapipeModelPath()
        isHardDecoding = PreferenceManagerLite.isHardDecodeEnabled()
        // modeType is chosen in order: 1 when video is hidden, otherwise 3 for mode "ar" and 2 for
        // anything else. A cloud game then forces 5, so hideVideo=true with isCloudGame=true ends
        // as 5.
        if (hideVideo) {
            modeType = 1
        } else {
            // The match is exact and case-sensitive, so "AR" or an empty mode gives 2.
            modeType = if (TextUtils.equals("ar", mode)) 3 else 2
        }
        //云游戏
        if (isCloudGame) {
            modeType = 5
        }
        max_analyze_duration = WatchConfig.getMaxAnalyzeDuration()

    }
}
