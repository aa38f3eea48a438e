package com.bralefen.nearby.explore

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeListFragment
import com.bralefen.home.HomeViewPager
import com.bralefen.home.currentFragment
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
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

/** The home's nearby-like sub shows the like tab: the location card, then the users the backend names. */
@RunWith(RobolectricTestRunner::class)
class NearbyLikeExploreFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"nearby_like","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"喜欢","rank_name":"nearby_like","type":"nearby_like","feed_style":1}]}]}}"""
            )
            File(data, "Nearby/NEARBY_LIKE_USERS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":1,"list":[""" +
                    """{"uid":"7","nickname":"小红","signature":"一起听歌","position_text":"1km"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun likeTab(home: HomeFragment): NearbyLikeExploreFragment? {
        val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment ?: return null
        return list.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? NearbyLikeExploreFragment
    }

    @Test
    fun theNearbyLikeSubShowsTheLocationCardAndTheUsers() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().getCurrentFragment() as HomeFragment
        idleUntil { (likeTab(home)?.getAdapter()?.getItems()?.size ?: 0) >= 2 }

        val tab = likeTab(home)!!
        val items = tab.getAdapter().getItems()
        assertEquals(NearbyLikeExplore.Location, items[0])
        assertEquals("小红", (items[1] as NearbyLikeExplore.User).user.nickname)
        val query = backend.requests().first { it.path == "/Nearby/NEARBY_LIKE_USERS" }.query ?: ""
        assertTrue(query, query.contains("lat=-180"))

        val list = tab.getListWrapper().recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("小红", row.findViewById<TextView>(R.id.x0).text.toString())
        assertEquals("一起听歌", row.findViewById<TextView>(R.id.y0).text.toString())
    }
}
