/*
 * Holds string keys for navigation entries; only one key is defined.
 */
package com.bralefen.musicplayer.api

object MusicPlayerNavigationEntries {
    const val MINE_PRIVILEGE_PLAYLIST = "mine_privilege_playlist"
}
