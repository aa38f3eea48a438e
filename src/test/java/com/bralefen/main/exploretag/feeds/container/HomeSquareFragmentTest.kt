package com.bralefen.main.exploretag.feeds.container

import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's square tab (广场) shows HomeSquareFragment with the hot dynamics of FEED/HOT_NEW_FEEDS. */
@RunWith(RobolectricTestRunner::class)
class HomeSquareFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/HOT_NEW_FEEDS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":4,"author":{"uid":"u2","nickname":"阿雅"},"feed":{"relateid":"v1","title":"海边日落","image":"","mp4":""}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun theSquareTabShowsTheHotDynamics() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_tab_square).performClick()
        assertTrue(main.getCurrentFragment() is HomeSquareFragment)
        var row: View? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            row = main.getCurrentFragment()!!.requireView().findViewWithText("海边日落")
            if (row != null) break
            Thread.sleep(10)
        }
        assertNotNull(row)
    }

    private fun View.findViewWithText(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull { it.isShown }
    }
}
