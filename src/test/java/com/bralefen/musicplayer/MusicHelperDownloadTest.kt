package com.bralefen.musicplayer

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The fallback song download: the song's URL from the backend, then the file through PreDownloadFileRequest. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicHelperDownloadTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private const val AUDIO = "ID3-not-really-audio"

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            val data = Files.createTempDirectory("backend").toFile()
            val songUrl = "https://" + HttpConstant.HOST + "/t/song"
            write(data, "PlayerSong/SONG_URL.json",
                """{"errno":0,"errmsg":"","data":{"song_id":"42","play_url":"$songUrl"}}""")
            write(data, "t/song.json", AUDIO)
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Test
    fun fallbackDownloadSavesTheSongUnderItsId() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val got = AtomicReference<String>()
        MusicHelper.startFallbackSongAudioDownload(
            context, CoroutineScope(Dispatchers.Unconfined), "42", "test", "scene1", 1, { true }
        ) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertNotNull(got.get())
        assertEquals(AUDIO, File(got.get()).readText())
        assertTrue(MusicHelper.isAudioFileExists(context, "42"))
    }

    @Test
    fun anUnfinishedDownloadLeftBehindIsFetchedAgain() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val target = MusicHelper.getAudioSavePath(context, "43", "https://cdn.example/43.mkv", null)
        File("$target.download.9.0.0").writeText("ID3-half")
        val got = AtomicReference<String>()
        MusicHelper.startFallbackSongAudioDownload(
            context, CoroutineScope(Dispatchers.Unconfined), "43", "test", "scene1", 1, { true }
        ) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(AUDIO, File(got.get()).readText())
    }
}
