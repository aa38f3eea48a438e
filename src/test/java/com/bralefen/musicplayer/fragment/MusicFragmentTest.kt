package com.bralefen.musicplayer.fragment

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.bean.PlayItem
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.bean.Song
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.utils.ToastUtils
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The room's song card: a host sees the song and its controls; skipping asks the backend for the next song. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicFragmentTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    class RoomActivity : FragmentActivity(), MusicRuntimeProvider {
        override fun currentUserId() = "u1"
        override val musicPlayListFlow = MutableStateFlow<PlayListBean?>(null)
        override val musicSongingFlow = MutableStateFlow<PlaySongingBean?>(null)
        override val musicRoleFlow = MutableStateFlow(MusicRoomRoleState(isRoleResolved = true, isHostRole = true))
        override val musicRequestStateFlow = MutableStateFlow(MusicRequestState())
        override val musicAudienceRequestContextFlow = MutableStateFlow<MusicAudienceRequestContext?>(null)
        override val musicAudienceRequestEntryStateFlow = MutableStateFlow(MusicAudienceRequestEntryState())
        override val musicCommandFlow = MutableSharedFlow<MusicCommand>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(android.widget.FrameLayout(this).apply { id = View.generateViewId() })
        }
    }

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            java.io.File(data, "PlayerSong").mkdirs()
            java.io.File(data, "PlayerSong/PLAY_NEXT.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun song(id: String, name: String) = Song(song_id = id, song_name = name)

    private fun nodes(view: View): List<SemanticsNode> {
        if (view is RootForTest) {
            val out = ArrayList<SemanticsNode>()
            fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            return out
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    private fun idle() {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun tap(activity: RoomActivity, tag: String) {
        val node = nodes(activity.window.decorView).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun nextRequests() = backend.requests().filter { it.path == "/PlayerSong/PLAY_NEXT" }

    @Test
    fun hostSeesTheSongAndSkipsItUnlessItIsTheLastInQueue() {
        // the application's onCreate gives the toasts their context
        ToastUtils.appContext = androidx.test.core.app.ApplicationProvider.getApplicationContext()
        val controller = Robolectric.buildActivity(RoomActivity::class.java).setup()
        val activity = controller.get()
        val queue = listOf(PlayItem(order_id = 1, song = song("s1", "晴天")))
        activity.musicPlayListFlow.value = PlayListBean(liveid = 7, play_list = queue)
        activity.musicSongingFlow.value = PlaySongingBean(liveid = 7, song = song("s1", "晴天"), status = "wait")
        val container = (activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
        activity.supportFragmentManager.beginTransaction()
            .add(container.id, MusicFragment.newInstance(isProom = false)).commitNow()
        idle()

        val shown = nodes(activity.window.decorView)
        assertTrue(shown.any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "晴天" } == true })
        val icons = shown.mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.filter { it.startsWith("music_icon_") }
        // a host outside a party room gets the controls reversed: close first, request last
        assertEquals(listOf("music_icon_Close", "music_icon_Next", "music_icon_GeCi", "music_icon_DianGe"), icons)

        // one song in the queue: a manual skip is refused on the spot
        tap(activity, "music_icon_Next")
        assertEquals("已经是最后一首歌曲啦", ShadowToast.getTextOfLatestToast())
        assertTrue(nextRequests().isEmpty())

        activity.musicPlayListFlow.value = PlayListBean(liveid = 7, play_list = queue + PlayItem(order_id = 2, song = song("s2", "稻香")))
        Thread.sleep(1000) // taps less than a second apart are dropped
        idle()
        tap(activity, "music_icon_Next")
        val request = nextRequests().single()
        assertNotNull(request.body)
        assertTrue(request.body, request.body.contains("scene_id=7") && request.body.contains("proc_type=manual"))
    }
}
