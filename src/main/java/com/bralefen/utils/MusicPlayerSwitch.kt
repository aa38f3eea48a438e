package com.bralefen.utils

import android.content.Context

/**
 * Whether the song-request module is on in this build: the resource switch
 * `music_player_enabled`. When it is off, the module's startup registers nothing.
 */
fun isMusicPlayerEnabled(context: Context): Boolean =
    context.resources.getBoolean(com.bralefen.R.bool.music_player_enabled)
