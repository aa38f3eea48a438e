package com.bralefen.live.hard.song

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A voice-room KTV song passes the coordinator's gate into SongManager's session; the monitor
 * joins both. Without a recognition model no audio kit is prepared, so nothing is recognised.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KtvSingingRecognitionCoordinatorTest {

    private fun voiceRoomSong(headset: Boolean) = KtvRecognitionStateSnapshot(
        source = KtvRecognitionSource.RTC_VOICE_ROOM,
        scene = KtvRecognitionScene.RTC_VOICE_ROOM,
        songId = "song-7",
        liveId = " live-3 ",
        trackIndex = 0,
        playMusicVolume = 1.4f,
        isPlaying = true,
        playbackConfirmed = true,
        trackConfirmed = true,
        headsetConnected = headset,
    )

    @Test
    fun accompanimentSongStartsSessionAndHeadsetLossStopsIt() {
        val gate = KtvSingingRecognitionCoordinator.applySnapshot(voiceRoomSong(headset = true), "test")
        assertTrue(gate.eligible)

        val session = SongManager.createMonitorSnapshot()
        assertEquals("song-7", session.songId)
        // SongManager trims the live id and clamps the volume to 1.
        assertEquals("live-3", session.liveId)
        assertEquals(1.0f, session.playMusicVolume)
        assertTrue(session.cloudEnabled)
        assertTrue(session.eligible)

        val monitor = KtvSingingRecognitionCoordinator.getMonitorSnapshot()
        assertEquals(KtvRecognitionSource.RTC_VOICE_ROOM, monitor.source)
        assertEquals(KtvRecognitionIneligibleReason.NONE, monitor.ineligibleReason)
        assertTrue(monitor.isPlaying)
        assertFalse(monitor.isRecognizing)

        val unplugged = KtvSingingRecognitionCoordinator.applySnapshot(voiceRoomSong(headset = false), "test")
        assertEquals(KtvRecognitionIneligibleReason.HEADSET_NOT_CONNECTED, unplugged.ineligibleReason)
        // The sink's reset keeps the song but marks it stopped, so SongManager no longer listens.
        val stopped = SongManager.createMonitorSnapshot()
        assertEquals("song-7", stopped.songId)
        assertFalse(stopped.isPlaying)
        assertFalse(stopped.eligible)
        assertEquals(
            KtvRecognitionIneligibleReason.HEADSET_NOT_CONNECTED,
            KtvSingingRecognitionCoordinator.getMonitorSnapshot().ineligibleReason
        )
    }
}
