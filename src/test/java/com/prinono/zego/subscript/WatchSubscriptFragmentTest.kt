package com.prinono.zego.subscript

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.lashou.view.ActivitySubscriptViewPager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
import org.robolectric.annotation.Config

/** The room's activity badges: the badge fragment expands and pages through the room's icons. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchSubscriptFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ACTIVITY/LIVE_ROOM_CONFIG.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","time":100,"data":{
                   "icon_list":[{"activity_id":1,"title":"a","end_time":2100000000,"loop_duration":5},{"activity_id":2,"title":"b","end_time":2100000000,"loop_duration":5}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun theRoomsIconsArePagedInTheExpandedBadge() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BaseApplication.init(activity.application)
        val fragment = WatchSubscriptFragment.newInstance("anchor1", "relate1", "room1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val deadline = System.currentTimeMillis() + 10_000
        var pager: ActivitySubscriptViewPager? = null
        while ((pager?.itemCount ?: 0) < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            pager = fragment.view?.findViewById(R.id.activity_subscript_viewpager)
        }
        assertTrue(fragment.childFragmentManager.fragments.single() is ExpandSubscriptFragment)
        assertEquals(2, pager!!.itemCount)
        assertTrue(backend.requests().any { it.path == "/ACTIVITY/LIVE_ROOM_CONFIG" })
    }
}
