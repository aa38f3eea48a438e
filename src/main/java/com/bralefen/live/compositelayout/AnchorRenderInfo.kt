package com.bralefen.live.compositelayout

import android.graphics.Rect

/**
 * 主播模式内部渲染状态
 * 坐标为转换后的像素值
 */
data class AnchorRenderInfo(
    val uid: String,
    val rect: Rect, // 像素坐标
    val zOrderIndex: Int,
    val hideVideo: Boolean = false,
    val muteAudio: Boolean = false,
    val full: Boolean = false
)
