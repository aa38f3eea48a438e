package com.bralefen.detail

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bralefen.detail.manager.KtvPlayer
import com.bralefen.musicplayer.MusicHelper
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The KTV lyric page shows the full lyric screen of the KTV player's song, from its lyric file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KtvLyricActivityTest {

    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> {
            val out = ArrayList<String>()
            fun walk(n: SemanticsNode) { n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }; n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            out
        }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theLyricPageShowsTheSongsLines() {
        val app = RuntimeEnvironment.getApplication()
        File(MusicHelper.getLyricSavePath(app, "s1", "s1.lrc", "lrc")).writeText("[00:00.00]第一句\n[00:02.00]第二句\n[00:04.00]第三句\n")
        KtvPlayer.getInstance().play("s1", 2500)
        val activity = Robolectric.buildActivity(KtvLyricActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = texts(activity.window.decorView)
        KtvPlayer.getInstance().release()
        assertTrue(shown.toString(), shown.containsAll(listOf("第一句", "第三句")))
    }

    @Test
    fun aLineWithSeveralTimesShowsItsTextOnly() {
        val app = RuntimeEnvironment.getApplication()
        File(MusicHelper.getLyricSavePath(app, "s2", "s2.lrc", "lrc")).writeText("[00:00.00][00:04.00]副歌\n[00:02.00]第二句\n")
        KtvPlayer.getInstance().play("s2", 4500)
        val activity = Robolectric.buildActivity(KtvLyricActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = texts(activity.window.decorView)
        KtvPlayer.getInstance().release()
        assertTrue(shown.toString(), shown.containsAll(listOf("副歌", "第二句")))
        assertTrue(shown.toString(), shown.none { it.contains("[00:") })
    }
}
