/*
 * Holds one word's text, start time and duration; LrcParser gives each LRC line exactly one word.
 */
package com.bralefen.musicplayer.bean

/**
 * 歌词行的每个字
 */
data class LyricWord(val text: String, val startTime: Long, val duration: Long) {
    override fun toString(): String {
        return "LyricWord(text='$text', startTime=$startTime, duration=$duration)"
    }
}
