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
import org.robolectric.Shadows.shadowOf

/** The home's nearby sub shows the discovery list in the answer's section order; a live card opens its room. */
@RunWith(RobolectricTestRunner::class)
class NearbyExploreFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"nearby","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"附近","rank_name":"nearby","type":"nearby","feed_style":1}]}]}}"""
            )
            File(data, "nearby/discovery.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"layout":["ad","small"],"title":"发现","offset":"","feeds":{""" +
                    """"small":{"feeds":[{"type":1,"author":{"uid":"9","nickname":"小明"},"feed":{"relateid":"r1","title":"晚安电台"}}]},""" +
                    """"ad":{"feeds":[]}}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun nearbyTab(home: HomeFragment): NearbyExploreFragment? {
        val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment ?: return null
        return list.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? NearbyExploreFragment
    }

    @Test
    fun theNearbySubShowsTheDiscoveryCardsAndACardOpensItsRoom() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().getCurrentFragment() as HomeFragment
        idleUntil { (nearbyTab(home)?.getAdapter()?.getItems()?.size ?: 0) >= 1 }

        val tab = nearbyTab(home)!!
        val live = tab.getAdapter().getItems().single() as SealedNearbyExploreItem.LiveSmall
        assertEquals("r1", live.live.feed.relateid)
        assertTrue(backend.requests().any { it.path == "/nearby/discovery" })

        val list = tab.getListWrapper().recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(card.findViewById<TextView>(R.id.nearby_explore_title).text.toString().startsWith("晚安电台"))
        card.performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals("r1", started.getStringExtra("playtid"))
    }
}
