package com.bralefen.knightgroup.fragment.anchor.search

import android.app.Application
import android.os.Looper
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchor
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The knight group's anchor search: a keyword reaches the backend and its hits are marked against the top anchors. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KnightAnchorSearchViewModelTest {

    companion object {
        private val data: File = Files.createTempDirectory("backend").toFile()
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private val answerFile = File(data, "Knight/Club/searchLoveAuthor.json")

    private fun answer(json: String) {
        answerFile.apply { parentFile!!.mkdirs() }.writeText(json)
    }

    private fun waitFor(vm: KnightAnchorSearchViewModel, status: KnightAnchorSearchViewModel.PageStatus) {
        repeat(500) {
            if (vm.getPageStatus().value != status) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(status, vm.getPageStatus().value)
    }

    @Test
    fun hitsOfTheTopAnchorsAreMarked() {
        answer(
            """{"errno":0,"errmsg":"","data":{
              "authorList":[{"type":"AUTHOR","liveId":"","avatar":"a.png","name":"Ann","id":"7"},
                            {"type":"AUTHOR","liveId":"","avatar":"b.png","name":"Bo","id":"8"}],
              "publicRoomList":[{"type":"PUBLIC_ROOM","liveId":"9","avatar":"r.png","name":"Room","id":"7"}]}}"""
        )
        val vm = KnightAnchorSearchViewModel()
        vm.updateTopAnchors(listOf(TopAnchor("7")))

        vm.search2("ann")
        waitFor(vm, KnightAnchorSearchViewModel.PageStatus.CONTENT)

        assertEquals("""{"keyword":"ann"}""", backend.requests().last().body)
        assertEquals(listOf("7" to true, "8" to false), vm.getAuthorResults().value!!.map { it.id to it.isTopAnchor })
        assertEquals("9", (vm.getRoomResults().value!!.single() as AnchorSearchV2).liveId)

        // A later change of the top anchors re-marks what is shown.
        vm.updateTopAnchors(listOf(TopAnchor("8")))
        assertEquals(listOf("7" to false, "8" to true), vm.getAuthorResults().value!!.map { it.id to it.isTopAnchor })
    }

    @Test
    fun failedSearchShowsTheErrorAndRetryAsksAgain() {
        answerFile.delete()
        val vm = KnightAnchorSearchViewModel()
        val before = backend.requests().size
        vm.retry()
        assertEquals(before, backend.requests().size)

        vm.search2("zed")
        waitFor(vm, KnightAnchorSearchViewModel.PageStatus.ERROR)

        vm.retry()
        assertEquals(KnightAnchorSearchViewModel.PageStatus.LOADING, vm.getPageStatus().value)
        waitFor(vm, KnightAnchorSearchViewModel.PageStatus.ERROR)
        assertEquals(listOf("""{"keyword":"zed"}""", """{"keyword":"zed"}"""), backend.requests().drop(before).map { it.body })
    }
}
