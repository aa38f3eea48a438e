/*
 * Turns a WatchRenderInfo into render engine inputs: a RenderItemInfo built from its media info,
 * and a draw rectangle that is either its stored rect or the whole target surface cropped to 9:16.
 */
@file:JvmName("DyWidgetManagerKt")

package com.bralefen.detail.watch.live.dy

import android.graphics.Rect
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.video.createRenderItemInfo
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface

/**
 * When isWideScreen reports true, keeps the full height and centres a 9:16-wide strip; for example
 * 1920x1080 gives toWidth 1080*9/16 = 607, x = (1920-607)/2 = 656, so Rect(656, 0, 1264, 1080).
 * Other rects are returned unchanged.
 */
fun centerCropRect(rect: Rect): Rect {
    val width = rect.width()
    val height = rect.height()
    return if (DisplayUtils.isWideScreen(width, height)) {
        // 9:16 的比例，
        val toWidth = height * 9 / 16
        val x = (width - toWidth) / 2
        Rect(x, 0, width - x, height)
    } else rect
}

fun WatchRenderInfo.buildRenderItemInfo(
    disableAudio: Boolean = false,
    uidBuilder: (String) -> String,
    isLinking: Boolean = false,
    widgetExtInfo: WidgetExtInfo? = null,
    hideVideo: Boolean = false,
    mode: String = "",
    isCloudGame: Boolean = false,
    liveType: LiveVideoType
): RenderItemInfo {
    // Only the uid goes through uidBuilder; the media fields, a fixed string constant and the
    // caller's flags are passed on as they are.
    val renderItemInfo = createRenderItemInfo(
        dyMediaInfo.sn,
        dyMediaInfo.pullUrl,
        dyMediaInfo.encode,
        "live_bralefen_v2",
        dyMediaInfo.relay.usign,
        disableAudio,
        uidBuilder(uid), isLinking, widgetExtInfo, hideVideo, mode, isCloudGame, liveType
    )
    return renderItemInfo
}

/**
 * 获取渲染 rect
 */
fun WatchRenderInfo.getRenderRect(target: TargetScreenSurface): Rect {
    // Full entries ignore their stored rect and take the whole target surface, center-cropped.
    return if (full) {
        centerCropRect(Rect(0, 0, target.getWidth(), target.getHeight()))
    } else rect
}
