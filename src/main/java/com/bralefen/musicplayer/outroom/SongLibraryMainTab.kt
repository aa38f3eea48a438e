/*
 * Lists the three top-level song library tabs, each with its display title.
 */
package com.bralefen.musicplayer.outroom

enum class SongLibraryMainTab(
    val title: String
) {
    LIBRARY("曲库"),
    PLAYLIST("歌单"),
    FAVORITE("收藏");
}
