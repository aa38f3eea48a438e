package com.bralefen.musicplayer.view

/**
 * 定义yinyue播放器相关业务的数据结构。
 */
data class MusicWidgetDragEvent(
    val phase: MusicWidgetDragPhase,
    val wasDragged: Boolean = false,
)
