/*
 * A timed lyric line made of its start time, its words, a duration and the joined text; duration
 * is the only mutable field.
 */
package com.bralefen.musicplayer.bean

data class LyricLine(
    val isQrc: Boolean,
    val timeMillis: Long,
    val words: List<LyricWord>,
    var duration: Long = 0,
    val rawText: String,  // 该行歌词的所有原文字符（拼接 words 的 text）
) {
    override fun toString(): String {
        return "LyricLine(isQrc=$isQrc, timeMillis=$timeMillis, words=$words, duration=$duration, rawText='$rawText')"
    }
}
