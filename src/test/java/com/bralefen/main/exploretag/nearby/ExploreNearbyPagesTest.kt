package com.bralefen.main.exploretag.nearby

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.nearby.FilterParamBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The explore nearby pages: the nearby feeds (FEED/NEARBY_FEED) and the nearby people
 * (MAP/NEARBY_PERSON) with their rows; a filter choice reloads the people with its gender, and a
 * tap on a person opens the profile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExploreNearbyPagesTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun show(fragment: Fragment): FragmentActivity {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theNearbyFeedsAreListed() {
        File(data, "FEED").mkdirs()
        File(data, "FEED/NEARBY_FEED.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"2","more":false,"feeds":[
              {"type":1,"author":{"uid":"u1","nickname":"小明"},"feed":{"relateid":"n1","title":"附近的直播"}}]}}"""
        )
        val category = TitleCategoryBean().apply { name = "附近"; rank_name = "local" }
        val fragment = ExploreNearbyFragment.newInstance(Bundle().apply { putParcelable("category", category) }, 0)
        show(fragment)
        waitFor { fragment.adapter.feeds.isNotEmpty() }
        assertEquals(listOf("n1"), fragment.adapter.feeds.map { it.relateid })
    }

    @Test
    fun aFailedLoadOfTheNearbyFeedsShowsTheErrorView() {
        File(data, "FEED").mkdirs()
        File(data, "FEED/NEARBY_FEED.json").writeText("""{"errno":500,"errmsg":"busy","data":null}""")
        val category = TitleCategoryBean().apply { name = "附近"; rank_name = "local" }
        val fragment = ExploreNearbyFragment.newInstance(Bundle().apply { putParcelable("category", category) }, 0)
        val activity = show(fragment)
        val list = activity.findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(com.bralefen.R.id.list_view)
        waitFor { list.errorView.visibility == android.view.View.VISIBLE }
        assertEquals(android.view.View.VISIBLE, list.errorView.visibility)
        assertEquals(android.view.View.GONE, list.emptyView.visibility)
    }

    @Test
    fun aRefreshWithoutFeedsTellsTheListItsRowsAreGone() {
        val adapter = ExploreNearByAdapter(null, RuntimeEnvironment.getApplication(), null, null, "nearby_test", false)
        val page = com.bralefen.bean.feed.FocusData().apply { feeds = arrayListOf<com.bralefen.bean.feed.BaseFeed>(com.bralefen.bean.feed.UnKnwonFeed()) }
        adapter.refreshData(ExploreNearbyDataLoader.FocusWithPengpeng(page))
        var changed = false
        adapter.registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changed = true }
        })
        adapter.refreshData(ExploreNearbyDataLoader.FocusWithPengpeng(com.bralefen.bean.feed.FocusData()))
        assertEquals(0, adapter.dataCount)
        assertTrue(changed)
    }

    @Test
    fun peopleAreListedReloadedByTheFilterAndOpenTheirProfile() {
        File(data, "MAP").mkdirs()
        File(data, "MAP/NEARBY_PERSON.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"1","more":false,"time":0,"users":[
              {"uid":"p1","nickname":"阿雅","gender":"F","age":20,"distance":0.8,"online":1,"latestfeed":"在唱歌"}]}}"""
        )
        val fragment = ExploreNearbyPersonFragment.newInstance()
        val activity = show(fragment)
        waitFor { fragment.getAdapterCount() > 1 }
        val list = activity.findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(com.bralefen.R.id.list_view).recyclerView
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<android.view.View>(com.bralefen.R.id.distance) != null }
        assertEquals("800m · 在线", row.findViewById<android.widget.TextView>(com.bralefen.R.id.distance).text.toString())

        val asked = backend.requests().count { it.path == "/MAP/NEARBY_PERSON" }
        fragment.onFilterSelected(FilterParamBean(2, -1))
        waitFor { backend.requests().count { it.path == "/MAP/NEARBY_PERSON" } > asked }
        assertTrue(backend.requests().last { it.path == "/MAP/NEARBY_PERSON" }.query.contains("gender=2"))

        row.performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
