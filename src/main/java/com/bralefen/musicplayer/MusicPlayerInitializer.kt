/*
 * Registers the default navigation service with MusicPlayerServices and returns that call's
 * Boolean result.
 */
package com.bralefen.musicplayer

import com.bralefen.musicplayer.api.MusicPlayerServices

object MusicPlayerInitializer {

    @JvmStatic
    fun install(): Boolean {
        return MusicPlayerServices.install(DefaultMusicPlayerNavigationService)
    }
}
