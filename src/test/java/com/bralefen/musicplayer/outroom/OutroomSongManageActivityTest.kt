package com.bralefen.musicplayer.outroom

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bralefen.network.CoreNetworkStarter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The song library opens from its start call and loads its tabs from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OutroomSongManageActivityTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            // The library's tabs, songs and orderable list are the start command's answers.
            File("src/test/resources/backend/Live").copyRecursively(File(data, "Live"))
            write(data, "Live/PlayerSong/Favorite/Add.json",
                """{"errno":0,"errmsg":"","data":{"song_id":"s1","favorited":true}}""")
            backend = TestBackend.start(data)
            CoreNetworkStarter.init()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    private fun openLibrary(): Pair<OutroomSongManageActivity, SongLibraryViewModel> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        OutroomSongManageActivity.start(app, "profile", "scene7")
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(OutroomSongManageActivity::class.java, intent).setup().get()
        val viewModel = ViewModelProvider(activity)[SongLibraryViewModel::class.java]
        return activity to viewModel
    }

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun libraryOpensWithTheDefaultCategorysSongs() {
        val (activity, viewModel) = openLibrary()
        waitUntil { viewModel.uiState.value.libraryContent.isLoaded }

        val state = viewModel.uiState.value
        assertTrue(activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) is ComposeView)
        // The tab with a blank name is dropped; the default one is selected and its list loaded.
        assertEquals(listOf("hot"), state.libraryCategories.items.map { it.category })
        assertEquals("hot", state.libraryContentCategory)
        val songs = state.libraryContent.songs
        assertEquals(listOf("晴天", "稻香"), songs.map { it.title })
        assertEquals("周杰伦", songs[0].artistText)
        assertEquals("4:29", songs[0].durationText)
        // A song already in the orderable list can't be added again.
        assertTrue(songs[0].isAddEnabled)
        assertFalse(songs[1].isAddEnabled)
        assertTrue(state.libraryContent.hasMore)
        assertEquals(2, state.libraryContent.offset)

        val tabs = backend.requests().last { it.path == "/Live/PlayerSong/Recommend/Tabs" }
        assertTrue(tabs.query, tabs.query.contains("sort_version=2"))
        val list = backend.requests().first { it.path == "/Live/PlayerSong/Recommend/List" }
        assertTrue(list.query, list.query.contains("scene_id=scene7"))
        assertTrue(list.query, list.query.contains("category=hot"))
        assertTrue(list.query, list.query.contains("offset=0"))
    }

    @Test
    fun favoriteNeedsASignedInUserAndTakesTheServersFlag() {
        UserUtilsLite.accountPrefs()!!.edit().remove(UserUtilsLite.KEY_UID).commit()
        val (_, viewModel) = openLibrary()
        waitUntil { viewModel.uiState.value.libraryContent.isLoaded }
        val song = viewModel.uiState.value.libraryContent.songs.first()
        val before = backend.requests().size

        viewModel.onFavoriteClick(song)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests().drop(before).none { it.path.startsWith("/Live/PlayerSong/Favorite") })

        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "u5").commit()
        viewModel.onFavoriteClick(song)
        waitUntil { viewModel.uiState.value.libraryContent.songs.first().isFavorited }
        assertTrue(viewModel.uiState.value.libraryContent.songs.first().isFavorited)
        val sent = backend.requests().last { it.path == "/Live/PlayerSong/Favorite/Add" }
        assertTrue(sent.body + sent.query, (sent.body + sent.query).contains("s1"))
    }

    @Test
    fun songClickAsksForItsPreviewAndAFailedPreviewEndsInError() {
        val (_, viewModel) = openLibrary()
        waitUntil { viewModel.uiState.value.libraryContent.isLoaded }
        val song = viewModel.uiState.value.libraryContent.songs.first()

        // The backend has no preview answer for the song, so the audition fails.
        viewModel.onSongClick(song)
        waitUntil { viewModel.uiState.value.playerState.phase == SongPreviewPlaybackPhase.ERROR }
        val sent = backend.requests().last { it.path == "/Live/PlayerSong/Song/Url" }
        assertTrue(sent.query, sent.query.contains("song_id=s1"))
        assertTrue(sent.query, sent.query.contains("scene_id=scene7"))
        val player = viewModel.uiState.value.playerState
        assertEquals("s1", player.activeSongId)
        assertEquals(SongPreviewPlaybackPhase.ERROR, player.phase)
        assertEquals("晴天", player.title)
    }
}
