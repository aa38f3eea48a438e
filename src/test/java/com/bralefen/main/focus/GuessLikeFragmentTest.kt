package com.bralefen.main.focus

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The guess-you-like list shows the lives of Feed/getGuessLives. */
@RunWith(RobolectricTestRunner::class)
class GuessLikeFragmentTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Feed/getGuessLives.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"2","more":false,"feeds":[""" +
                """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","title":"唱歌"}},""" +
                """{"type":1,"author":{"nickname":"阿雅"},"feed":{"relateid":"r2","title":"聊天"}}]}}"""
        )
        backend = TestBackend.start(data)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listShowsTheGuessedLives() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = GuessLikeFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = { fragment.listWrapper.recyclerView }
        val names = { (0 until list().childCount).mapNotNull { (list().getChildAt(it) as? TextView)?.text?.toString() } }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (names().size >= 2) break
            Thread.sleep(10)
        }

        assertEquals(listOf("小明 · 唱歌", "阿雅 · 聊天"), names())
        controller.pause().stop().destroy()
    }
}
