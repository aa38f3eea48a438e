package com.bralefen.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The RTC engine's callbacks confirm playback and track in the shared music snapshot; a pause
 * command waits for the engine again, and a stop clears both.
 */
@RunWith(RobolectricTestRunner::class)
class MusicManagerTest {

    @Test
    fun rtcCallbacksConfirmAndCommandsWait() {
        val rtc = 2
        MusicManager.startMusic(rtc, "song1", "http://127.0.0.1/song1.mp3", 0L, 0, true)
        MusicManager.onRtcStateChanged("song1", 4, 0)
        MusicManager.onRtcAudioTrackChanged("song1", 1, 2)
        var snapshot = MusicManager.getSnapshot()
        assertTrue(snapshot.rtcPlaybackConfirmed)
        assertTrue(snapshot.rtcTrackConfirmed)
        assertEquals(1, snapshot.trackIndex)

        MusicManager.pauseMusic(rtc)
        snapshot = MusicManager.getSnapshot()
        assertFalse(snapshot.rtcPlaybackConfirmed)
        assertTrue(snapshot.rtcTrackConfirmed)

        MusicManager.stopMusic(rtc)
        snapshot = MusicManager.getSnapshot()
        assertFalse(snapshot.rtcPlaybackConfirmed || snapshot.rtcTrackConfirmed)
    }
}
