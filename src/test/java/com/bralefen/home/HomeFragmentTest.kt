package com.bralefen.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.R
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotInterfaceImpl
import com.bralefen.staggeredfeed.sub.feed2.HotStaggeredAdapter
import com.bralefen.staggeredfeed.sub.feed2.SubStaggeredFeedFragment2
import com.bralefen.home.channels.hot2.HotFragment2
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab: its categories from the TitleCategory answer, and the first (hot) sub page's feed. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"live","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"热门","rank_name":"live","type":"getLives","feed_style":1},""" +
                    """{"name":"附近","rank_name":"nearby","type":"nearby","feed_style":1}]},""" +
                    """{"category":{"name":"广场","feed_style":0},"sub":[""" +
                    """{"name":"最新","rank_name":"latest","type":"square","feed_style":1}]}]}}"""
            )
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","title":"晚安电台"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** The rows of the hot sub page (the hot channel's staggered feed of the first category's first sub). */
    private fun hotList(home: HomeFragment): HotStaggeredAdapter? {
        val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment ?: return null
        val hot = list.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? HotFragment2
        val page = hot?.childFragmentManager?.findFragmentByTag("StaggeredFeedFragment") as? SubStaggeredFeedFragment2
        return page?.wrapper?.getRecyclerView()?.adapter as? HotStaggeredAdapter
    }

    @Test
    fun homeTabShowsCategoriesAndTheFirstSubPagesFeed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val first = { home.requireView().findViewById<TextView>(R.id.home_top_tab_first) }
        idleUntil { first().text.isNotEmpty() }

        assertEquals("推荐", first().text.toString())
        assertEquals("广场", home.requireView().findViewById<TextView>(R.id.home_top_tab_second).text.toString())
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.home_top_tab_third).visibility)
        assertEquals("/TitleCategory/URL", backend.requests().first { it.path.startsWith("/TitleCategory") }.path)

        val strip = home.requireView().findViewById<PagerSlidingTabStripEx>(R.id.tab_strip)
        assertEquals(2, strip.tabCount)
        assertEquals("热门", (strip.getTabAt(0) as TextView).text.toString())
        assertTrue(strip.getTabAt(0)!!.isSelected)

        val list = { hotList(home) }
        idleUntil { (list()?.getItems()?.size ?: 0) > 0 }
        assertEquals("小明", (list()!!.getItems()[0] as HotFeedGrid).title)
        val feedQueries = backend.requests().filter { it.path == "/FEED/HOT_FEED" }
            .map { (it.query ?: "") + "&" + (it.body ?: "") }
        assertTrue(feedQueries.toString(), feedQueries.any { it.contains("name=live") && it.contains("type=getLives") })
    }

    @Test
    fun aSecondTapOnTheHomeTabReloadsTheShownPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val list = { hotList(home) }
        idleUntil { (list()?.getItems()?.size ?: 0) > 0 }
        val loads = { backend.requests().count { it.path == "/FEED/HOT_FEED" } }
        val before = loads()

        main.findViewById<View>(R.id.main_tab_home).performClick()
        idleUntil { loads() > before }

        assertEquals(before + 1, loads())
        assertTrue(home.isVisible)
    }

    @Test
    fun topTabSelectsItsCategoryAndShowsItsSubPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val second = { home.requireView().findViewById<TextView>(R.id.home_top_tab_second) }
        idleUntil { second().text.isNotEmpty() }

        second().performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, home.viewModel.categoryIndexes.value.indexOfFirst { it.selected })
        val page = home.childFragmentManager.findFragmentByTag("home_category_1") as HomeListFragment
        assertTrue(page.isVisible)
        assertTrue(home.childFragmentManager.findFragmentByTag("home_category_0")!!.isHidden)
        val strip = page.requireView().findViewById<PagerSlidingTabStripEx>(R.id.tab_strip)
        assertEquals("最新", (strip.getTabAt(0) as TextView).text.toString())
        val publish = home.requireView().findViewById<android.widget.ImageView>(R.id.home_top_publish)
        assertEquals(View.VISIBLE, publish.visibility)
        assertTrue("the publish button shows a picture", publish.drawable != null)
    }

    @Test
    fun theTopBarsSearchOpensTheSearchScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val top = home.childFragmentManager.findFragmentByTag("home_top") as HomeTopFragment

        top.requireView().findViewById<View>(R.id.home_top_search).performClick()

        assertEquals(com.bralefen.user.ActivitySearch::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTopBarsSearchOpensTheSearchScreenFromARecreatedView() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val top = home.childFragmentManager.findFragmentByTag("home_top") as HomeTopFragment
        home.childFragmentManager.beginTransaction().detach(top).commitNow()
        home.childFragmentManager.beginTransaction().attach(top).commitNow()

        top.requireView().findViewById<View>(R.id.home_top_search).performClick()

        assertEquals(com.bralefen.user.ActivitySearch::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun aDestroyedHotPageNoLongerListensForUrgentActivitiesAndBanners() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().getCurrentFragment() as HomeFragment
        val hotPage = {
            val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment
            list?.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? HotFragment2
        }
        idleUntil { hotPage() != null }
        val hot = hotPage()!!

        controller.pause().stop().destroy()

        for (name in listOf("urgentListeners", "bannerListeners")) {
            val listeners = HotInterfaceImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.get(HotInterfaceImpl) as List<*>
            assertFalse(name, hot in listeners)
        }
    }

    @Test
    fun rankNameSelectsItsCategoryAndSubAndAnUnknownRankKeepsTheFirst() {
        val model = HomeViewModel(ApplicationProvider.getApplicationContext())
        val nearby = model.viewModelScope.launch { model.prepareCategory("nearby") }
        idleUntil { nearby.isCompleted }
        assertEquals(listOf(true to 1, false to 0), model.categoryIndexes.value.map { it.selected to it.subIndex })

        val unknown = model.viewModelScope.launch { model.prepareCategory("none") }
        idleUntil { unknown.isCompleted }
        assertEquals(listOf(true to 0, false to 0), model.categoryIndexes.value.map { it.selected to it.subIndex })
    }
}
