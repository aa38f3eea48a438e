/*
 * Maps each icon kind to a default size and a drawable resource. ZanTing, BanZou and GeCi switch
 * between two images by the isActive flag.
 */
package com.bralefen.musicplayer.bean

import com.bralefen.musicplayer.R

enum class MusicIconType(val defaultSize: Int) {
    DianGe(28),
    ZanTing(19),
    BanZou(14),
    GeCi(19),
    Next(19),
    Close(10);

    /**
     * DianGe, Next and Close ignore isActive and always return one drawable.
     */
    fun getIconResId(isActive: Boolean = false): Int {
        return when (this) {
            DianGe -> R.drawable.music_song
            ZanTing -> if (isActive) R.drawable.music_song_play_on else R.drawable.music_song_play_off
            BanZou -> if (isActive) R.drawable.music_song_ban_true else R.drawable.music_song_ban_false
            GeCi -> if (isActive) R.drawable.music_song_ci_on else R.drawable.music_song_ci_off
            Next -> R.drawable.music_song_next
            Close -> R.drawable.icon_close
        }
    }
}
