package com.bralefen.live.hard

import android.app.Application
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The live's audio on the old manager: a song started from its path. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioManagerTest {

    @Test
    fun readsWhileASongPlaysLeaveTheSongAndTheCaptureAlone() {
        val path = "/sdcard/ktv/song.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(5000, 0))
        val hostCalls = mutableListOf<String>()
        val host = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AudioOldManager.Host::class.java),
            InvocationHandler { _, method, _ -> hostCalls.add(method.name); null }) as AudioOldManager.Host
        val audio = AudioManager(host, false)
        assertEquals(0, audio.playFromPath(path, 0, 0))

        assertEquals(0, audio.getBufferState())
        assertEquals(0, audio.getPlaybackMode())
        assertTrue(audio.isRecording())
        assertEquals(emptyList<String>(), hostCalls)
    }
}
