package com.bralefen.detail.watch.live.proom

import android.app.Application
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The song-request count of a party room, read from its play_song_request sync value. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicRequestStateTest {

    @Test
    fun countComesFromTheDataAndEmptyDataCountsZeroAtItsVersion() {
        val filled = toMusicRequestState(
            SyncValue(SyncKey("play_song_request", "p1", 7L, true), JSONObject("""{"total":3}"""), null)
        )
        assertEquals(3, filled.total)
        assertEquals(7L, filled.version)

        val empty = toMusicRequestState(SyncValue(SyncKey("play_song_request", "p1", 8L, true), JSONObject(), null))
        assertEquals(0, empty.total)
        assertEquals(8L, empty.version)
    }
}
