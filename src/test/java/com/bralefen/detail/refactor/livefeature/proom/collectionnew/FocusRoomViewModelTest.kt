package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.app.Application
import android.os.Looper
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.mvvm.PagedLinearFeedViewModel
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The followed-rooms list pages through the feed backend, echoing offset and count, without repeats. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FocusRoomViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var answer: File

        private const val PAGE = """{"errno":0,"errmsg":"","data":{"offset":"20","count":"5","more":true,"feeds":[""" +
            """{"type":1,"author":{"uid":"7","nickname":"Ann"},"feed":{"relateid":"r1"}},""" +
            """{"type":3,"feed":{"relateid":"p1"}}]}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            answer = File(data, "feed/getConcernedRooms.json").apply { parentFile!!.mkdirs() }
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val model = FocusRoomViewModel(RuntimeEnvironment.getApplication()).also {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").commit()
    }

    private fun sent() = backend.requests().count { it.path == "/feed/getConcernedRooms" }

    private fun awaitRequests(count: Int) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (sent() >= count && (model.getPageList().value != null || model.getPageFailure().value != null)) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            Thread.sleep(10)
        }
    }

    private fun lastQuery() = backend.requests().last { it.path == "/feed/getConcernedRooms" }.toString()

    @Test
    fun firstPageThenNextPageWithoutTheFeedAlreadyShown() {
        answer.writeText(PAGE)
        val before = sent()
        model.refresh()
        awaitRequests(before + 1)
        val first = model.getPageList().value!!
        assertEquals(PageListType.REFRESH, first.type)
        assertTrue(first.data!![0] is SealedFocusRoomItemFeed.LiveItemFeed)
        assertTrue(first.data!![1] is SealedFocusRoomItemFeed.CommonLinearFeedItem)
        val firstQuery = lastQuery()
        assertTrue(firstQuery, firstQuery.contains("offset=0") && firstQuery.contains("count=0") && firstQuery.contains("num=20"))

        model.getPageList().value = null
        model.loadMore()
        awaitRequests(before + 2)
        val second = model.getPageList().value!!
        val nextQuery = lastQuery()
        assertTrue(nextQuery, nextQuery.contains("offset=20") && nextQuery.contains("count=5"))
        // The page repeats both feeds: the linear feed already shown is dropped, the live room stays.
        assertEquals(PageListType.APPEND, second.type)
        assertEquals(1, second.data!!.size)
        assertEquals("r1", (second.data!![0] as SealedFocusRoomItemFeed.LiveItemFeed).getFeed().relateid)
        assertEquals(3, model.currentItems().size)
    }

    @Test
    fun failedPageKeepsTheListAndReportsTheFailure() {
        answer.writeText(PAGE)
        val before = sent()
        model.refresh()
        awaitRequests(before + 1)
        answer.writeText("""{"errno":500,"errmsg":"busy","data":{}}""")
        model.getPageList().value = null
        model.loadMore()
        awaitRequests(before + 2)
        assertEquals(PageListType.APPEND, model.getPageFailure().value!!.type)
        assertEquals(null, model.getPageList().value)
        assertEquals(2, model.currentItems().size)
    }

    /** A refresh while the next page is on its way: that page belongs to the old list and is not added to the new one. */
    @Test
    fun aPageAskedBeforeARefreshIsNotAddedToTheRefreshedList() {
        val answers = ArrayList<(Either<Failure, FocusRoomUseCase.FocusRoomPageModel>) -> Unit>()
        val paged = object : PagedLinearFeedViewModel<SealedFocusRoomItemFeed, FocusRoomUseCase.FocusRoomPageModel,
            FocusRoomUseCase.Param>(RuntimeEnvironment.getApplication()) {
            override val useCase: UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param> =
                object : UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>() {
                    override fun execute(
                        params: FocusRoomUseCase.Param,
                        onResult: (Either<Failure, FocusRoomUseCase.FocusRoomPageModel>) -> Unit
                    ) {
                        answers.add(onResult)
                    }
                }

            override fun createParam(offset: String?) = FocusRoomUseCase.Param(offset, currentItems(), null)
        }
        fun page(vararg ids: String) = Either.Right(FocusRoomUseCase.FocusRoomPageModel("5", true, "20",
            ids.map { SealedFocusRoomItemFeed.LiveItemFeed(LiveFeed().apply { relateid = it }) }, false))

        paged.refresh()
        answers.removeAt(0)(page("r1", "r2"))
        paged.loadMore()
        paged.refresh()
        val nextOfOldList = answers.removeAt(0)
        answers.removeAt(0)(page("r3", "r4"))
        nextOfOldList(page("r5"))
        assertEquals(listOf("r3", "r4"),
            paged.currentItems().map { (it as SealedFocusRoomItemFeed.LiveItemFeed).getFeed().relateid })
    }
}
