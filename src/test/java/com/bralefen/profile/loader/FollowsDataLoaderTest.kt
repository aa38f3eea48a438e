package com.bralefen.profile.loader

import android.app.Application
import android.os.Looper
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.profile.ta.FollowsBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A user's follows tab: the users he follows (Login/FOLLOWINGS) and their feed (FEED/FOLLOWS_FEED), loaded together. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowsDataLoaderTest {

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

    private fun answer(path: String, body: String) =
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":$body}""")

    private class Pages : RecyclerListViewWrapper.RefreshCallback<FollowsBean, FocusData> {
        val first = mutableListOf<Triple<FollowsBean?, Boolean, Boolean>>()
        val more = mutableListOf<Triple<FocusData?, Boolean, Boolean>>()
        override fun onRefreshResult(data: FollowsBean?, success: Boolean, hasMore: Boolean) { first += Triple(data, success, hasMore) }
        override fun onLoadMoreResult(data: FocusData?, success: Boolean, hasMore: Boolean) { more += Triple(data, success, hasMore) }
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun firstPageCarriesTheFollowedUsersAndTheFeedCursorGoesOn() {
        answer("Login/FOLLOWINGS", """{"users":[{"uid":"8","nickname":"Ann"},{"uid":"9","nickname":"Ben"}]}""")
        answer("FEED/FOLLOWS_FEED", """{"offset":"20","feeds":[]}""")
        val loader = FollowsDataLoader("77")
        val pages = Pages()
        loader.onRefresh(pages, false)
        waitFor { pages.first.isNotEmpty() }

        val (bean, success, hasMore) = pages.first.single()
        assertTrue(success)
        assertEquals(false, hasMore)
        assertEquals(listOf("8", "9"), bean!!.followInfo.users.map { it.uid })
        assertEquals("20", bean.focusData.offset)
        val follows = backend.requests().last { it.path == "/Login/FOLLOWINGS" }.body.split("&")
        assertTrue(follows.containsAll(listOf("uid=77", "offset=0", "num=12", "simple=1")))
        assertTrue(backend.requests().last { it.path == "/FEED/FOLLOWS_FEED" }.body.split("&")
            .containsAll(listOf("uid=77", "num=20", "except_his=Y")))

        // the next page asks from the feed's cursor
        loader.onLoadMore(pages)
        waitFor { pages.more.isNotEmpty() }
        assertTrue(backend.requests().last { it.path == "/FEED/FOLLOWS_FEED" }.body.split("&").contains("offset=20"))
        assertEquals(true, pages.more.single().second)
    }

    @Test
    fun noFollowedUserGivesTheEmptyPageEvenWithFeeds() {
        answer("Login/FOLLOWINGS", """{"users":[]}""")
        answer("FEED/FOLLOWS_FEED", """{"offset":"5","feeds":[]}""")
        val pages = Pages()
        FollowsDataLoader("78").onRefresh(pages, false)
        waitFor { pages.first.isNotEmpty() }

        val (bean, success, hasMore) = pages.first.single()
        assertNull(bean)
        assertTrue(success)
        assertEquals(false, hasMore)
    }
}
