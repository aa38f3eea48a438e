package com.bralefen.nearby.explore

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The nearby-like tab's view model: the first page brings the live block and the nearby users
 * from the backend, and the user pages after it leave out users already listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyLikeExploreViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"2","more":true,"nearby_like_title":"Near you","feeds":[
                |{"type":1,"author":{"uid":"a1","nickname":"Ann"},"feed":{"relateid":"l1"}},
                |{"type":1,"author":{"uid":"a2","nickname":"Bo"},"feed":{"relateid":"l2"}}]}}""".trimMargin())
            writeUsers("u1", "u2")
            backend = TestBackend.start(data)
        }

        private fun writeUsers(vararg uids: String) {
            val list = uids.joinToString(",") { """{"uid":"$it","nickname":"N$it"}""" }
            File(data, "Nearby/NEARBY_LIKE_USERS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"offset":${uids.size},"list":[$list]}}""")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private lateinit var viewModel: NearbyLikeExploreViewModel

    @Before
    fun setUp() {
        writeUsers("u1", "u2")
        viewModel = NearbyLikeExploreViewModel(ApplicationProvider.getApplicationContext())
        viewModel.currentCategory = HjFeedCategoryItemSub(null, "附近", "nearby_like", HjFeedCategoryItemSub.SUB_TYPE_NEARBY_LIKE, 1)
    }

    private fun awaitPage(type: PageListType): PageList<NearbyLikeExplore> {
        repeat(500) {
            val page = viewModel.getPageList().value
            if (page != null && page.type == type) {
                return page
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no $type page")
    }

    private fun awaitFailure(type: PageListType): PageFailure {
        repeat(500) {
            val failure = viewModel.getPageFailure().value
            if (failure != null && failure.type == type) {
                return failure
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no $type failure")
    }

    private fun users(items: List<NearbyLikeExplore>?) =
        items.orEmpty().filterIsInstance<NearbyLikeExplore.User>().map { it.user.uid }

    @Test
    fun withLocationTheFirstPageShowsTheLiveBlockAndTheUsers() {
        viewModel.nearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(), true)
        viewModel.refresh()

        val page = awaitPage(PageListType.REFRESH)
        val live = page.data!![0] as NearbyLikeExplore.LiveFeeds
        assertEquals("Near you", live.nearby_like_title)
        assertEquals(listOf("l1", "l2"), live.liveFeedList.map { it.relateid })
        // The first two queued feeds fill the block's two players.
        assertEquals("l1", live.primaryFeed?.relateid)
        assertEquals("l2", live.secondaryFeed?.relateid)
        assertEquals(listOf("u1", "u2"), users(page.data))
        assertTrue(page.hasMore)
        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && it.query.contains("name=nearby_like") && it.query.contains("offset=0") })
        val userRequest = backend.requests().last { it.path == "/Nearby/NEARBY_LIKE_USERS" }
        assertFalse(userRequest.query.contains("lat="))
    }

    @Test
    fun withoutLocationThePromptLeadsAndLaterPagesSkipListedUsers() {
        viewModel.refresh()

        val first = awaitPage(PageListType.REFRESH)
        assertEquals(NearbyLikeExplore.Location, first.data!![0])
        assertTrue(first.data!!.none { it is NearbyLikeExplore.LiveFeeds })
        assertEquals(listOf("u1", "u2"), users(first.data))
        val userRequest = backend.requests().last { it.path == "/Nearby/NEARBY_LIKE_USERS" }
        assertTrue(userRequest.query.contains("lat=-180") && userRequest.query.contains("lng=-180"))

        writeUsers("u2", "u3")
        viewModel.loadMore()
        val next = awaitPage(PageListType.APPEND)
        assertEquals(listOf("u3"), users(next.data))
        assertEquals(listOf("u1", "u2", "u3"), users(viewModel.getItems()))
        assertTrue(backend.requests().last { it.path == "/Nearby/NEARBY_LIKE_USERS" }.query.contains("offset=2"))
    }

    @Test
    fun aFailedFirstPageEndsTheLoadWithAFailure() {
        File(data, "Nearby/NEARBY_LIKE_USERS.json").delete()
        viewModel.refresh()

        awaitFailure(PageListType.REFRESH)
    }
}
