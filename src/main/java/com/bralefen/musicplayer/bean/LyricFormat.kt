/*
 * Names the two lyric formats that LrcParser tells apart.
 */
package com.bralefen.musicplayer.bean

enum class LyricFormat { QRC, LRC }
