/*
 * Persists the audience widget position in default preferences as a codec string.
 */
package com.bralefen.musicplayer.view

import android.content.Context
import com.bralefen.preference.DefaultPreference

internal class MusicWidgetPositionStore(context: Context) {
    /**
     * Only the application context is kept, not the one passed in.
     */
    private val applicationContext = context.applicationContext

    fun read(): MusicWidgetPosition? {
        // A failing preference read becomes null, and decode returns null for it just as for an
        // empty value.
        val encoded = runCatching {
            DefaultPreference.getString(applicationContext, POSITION_KEY, "")
        }.getOrNull()
        return MusicWidgetPositionCodec.decode(encoded)
    }

    fun write(position: MusicWidgetPosition) {
        // Invalid positions are dropped without writing, so any earlier stored value stays in
        // place.
        val encoded = MusicWidgetPositionCodec.encode(position) ?: return
        DefaultPreference.putString(applicationContext, POSITION_KEY, encoded)
    }

    private companion object {
        const val POSITION_KEY = "songdesk_audience_music_widget_position"
    }
}
