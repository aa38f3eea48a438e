package com.bralefen.musicplayer.view

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bralefen.base.BaseApplication
import com.bralefen.musicplayer.fragment.MusicRoomHost
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The song card's lyric screen: with the lyric button on (a host's song), the song's lines are fetched and shown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LyricScreenTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Music/lyric.json").apply { parentFile!!.mkdirs() }
                .writeText("[00:00.00]把夜色轻轻唱亮\n[00:03.00]让星河落进眼眸\n")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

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

    private fun texts(view: View) = nodes(view).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    @Test
    fun lyricButtonOnShowsTheSongsLines() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MusicRoomHost::class.java).setup().get()
        val root = activity.window.decorView
        var tries = 0
        while (!texts(root).contains("让星河落进眼眸") && tries++ < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(nodes(root).any { it.config.getOrNull(SemanticsProperties.TestTag) == "music_lyric_screen" })
        assertTrue(texts(root).containsAll(listOf("把夜色轻轻唱亮", "让星河落进眼眸")))
    }
}
