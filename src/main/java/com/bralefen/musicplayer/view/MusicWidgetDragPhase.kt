/*
 * Names the stages of a widget drag: started, ended or cancelled.
 */
package com.bralefen.musicplayer.view

/**
 * 定义音乐播放器相关类型。
 */
enum class MusicWidgetDragPhase {
    STARTED,
    ENDED,
    CANCELLED,
}
