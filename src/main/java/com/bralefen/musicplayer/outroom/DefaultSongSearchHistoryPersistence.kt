/*
 * Stores the song search history as one string in the app's default preferences under a fixed key.
 */
package com.bralefen.musicplayer.outroom

import android.content.Context
import com.bralefen.preference.DefaultPreference

internal class DefaultSongSearchHistoryPersistence(
    private val context: Context
) : SongSearchHistoryPersistence {
    override fun read(): String {
        // A missing or null stored value comes back as an empty string.
        return DefaultPreference.getString(context, PREFERENCE_KEY, "") ?: ""
    }

    override fun write(value: String): Boolean {
        DefaultPreference.putString(context, PREFERENCE_KEY, value)
        // Returns true whatever putString does.
        return true
    }

    private companion object {
        const val PREFERENCE_KEY = "songdesk_outroom_search_history_v1"
    }
}
