package com.bralefen.expansionwall

import android.os.Looper
import com.bralefen.R
import com.bralefen.expansionwall.fragment.ExpansionWallListFragment
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeListFragment
import com.bralefen.home.HomeViewPager
import com.bralefen.home.currentFragment
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A home sub of type expansion_wall is the expansion wall's page, with the declarations of ExpansionWall/FeedList. */
@RunWith(RobolectricTestRunner::class)
class ExpansionWallChannelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"expansion_wall","categories":[{"category":{"name":"广场","feed_style":0},""" +
                    """"sub":[{"name":"扩列墙","rank_name":"expansion_wall","type":"expansion_wall","feed_style":1}]}]}}"""
            )
            File(data, "ExpansionWall/FeedList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":1,"list":[{"uid":7,"id":70,"nickname":"Ann","content":"Let's talk"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun wallSubShowsTheWallsDeclarations() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val wall = {
            val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment
            list?.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? ExpansionWallListFragment
        }
        repeat(500) {
            if ((wall()?.getAdapter()?.getDataCount() ?: 0) == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(1, wall()!!.getAdapter()!!.getDataCount())
    }
}
