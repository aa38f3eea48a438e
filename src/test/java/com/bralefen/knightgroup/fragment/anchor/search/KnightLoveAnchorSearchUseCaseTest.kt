package com.bralefen.knightgroup.fragment.anchor.search

import android.app.Application
import android.os.Looper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Searching love anchors posts the keyword and splits the answer into authors and rooms. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KnightLoveAnchorSearchUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "Knight/Club/searchLoveAuthor.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{
                  "authorList":[{"type":"AUTHOR","liveId":"","avatar":"a.png","name":"Ann","isTopAnchor":false,"id":"7"}],
                  "publicRoomList":[{"type":"PUBLIC_ROOM","liveId":"9","avatar":"r.png","name":"Room","isTopAnchor":false,"id":"8"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun search(): Either<Failure, KnightLoveAnchorSearchResult>? {
        val got = AtomicReference<Either<Failure, KnightLoveAnchorSearchResult>>()
        KnightLoveAnchorSearchUseCase().run(KnightLoveAnchorSearchParams("ann")) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return got.get()
    }

    @Test
    fun answerIsSplitIntoAuthorsAndRooms() {
        val result = (search() as Either.Right).b
        assertEquals(listOf("7"), result.authorList.map { (it as AnchorSearchV2).id })
        assertEquals("9", (result.publicRoomList.single() as AnchorSearchV2).liveId)
        assertEquals("""{"keyword":"ann"}""", backend.requests().last().body)
    }

    @Test
    fun anAnswerWithoutRoomsGivesAnEmptyRoomList() {
        val file = File(data, "Knight/Club/searchLoveAuthor.json")
        val answer = file.readText()
        file.writeText("""{"errno":0,"errmsg":"","data":{
          "authorList":[{"type":"AUTHOR","liveId":"","avatar":"a.png","name":"Ann","isTopAnchor":false,"id":"7"}]}}""")
        try {
            val result = (search() as Either.Right).b
            assertEquals(listOf("7"), result.authorList.map { (it as AnchorSearchV2).id })
            assertEquals(emptyList<SealedAnchorSearch>(), result.publicRoomList)
        } finally {
            file.writeText(answer)
        }
    }
}
