package com.bralefen.main

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.listview.RefreshListView
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The global feed over MainActivity's first tab: it loads the hot feed on resume; "more" takes a row out. */
@RunWith(RobolectricTestRunner::class)
class GlobalFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"uid":"1","nickname":"小明"},"feed":{"relateid":"r1","title":"晚安电台"}},""" +
                    """{"type":1,"author":{"uid":"2","nickname":"小红"},"feed":{"relateid":"r2","title":"早安"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun theGlobalFeedLoadsOnResumeAndMoreTakesARowOut() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = GlobalFragment.newInstance()
        main.supportFragmentManager.beginTransaction().add(R.id.main_content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RefreshListView>(R.id.home_global_listview)
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter.count - list.headerViewsCount - list.footerViewsCount >= 2) break
            Thread.sleep(10)
        }
        val rows = { (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? com.bralefen.bean.feed.BaseFocusFeed } }
        assertEquals(listOf("小明", "小红"), rows().map { it.author.nickname })
        assertTrue(backend.requests().any { it.path == "/FEED/HOT_FEED" })

        val row = list.adapter.getView(list.headerViewsCount, null, list) as LinearLayout
        assertEquals("小明  晚安电台", (row.getChildAt(0) as TextView).text.toString())
        row.getChildAt(2).performClick()
        assertEquals(listOf("小红"), rows().map { it.author.nickname })
    }
}
