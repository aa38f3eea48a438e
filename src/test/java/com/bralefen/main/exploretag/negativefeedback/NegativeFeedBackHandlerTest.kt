package com.bralefen.main.exploretag.negativefeedback

import android.os.Looper
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Negative feedback on a feed: when the not-like goes to the server, and when it waits for the next page. */
@RunWith(RobolectricTestRunner::class)
class NegativeFeedBackHandlerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "HotCard/DISLIKECOVER.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val feeds = listOf(feed("f0", "u0"), feed("f1", "u1"))
    private var relatedIndex = -1
    private var more = true
    private var loads = 0
    private val hidden = ArrayList<Int>()

    private fun feed(id: String, uid: String) = LiveFeed().apply {
        relateid = id
        author = AuchorBean().apply { this.uid = uid }
    }

    private val adapterHelper = object : NegativeFeedBackAdapterHelper {
        override fun getFocusFeed(position: Int): BaseFocusFeed? = feeds.getOrNull(position)
        override fun isNegativeAllowed(position: Int) = false
        override fun findRelatedIndex(position: Int) = relatedIndex
        override fun hideFeed(position: Int, data: BaseFeed?): Boolean = hidden.add(position)
        override fun applyFeedbackAt(targetPosition: Int, relatedIndex: Int, always: Boolean) = always
        override fun findFeed(position: Int, data: List<BaseFeed>?): BaseFeed? = data?.firstOrNull()
    }

    private val handler = NegativeFeedBackHandler(adapterHelper, object : LoadHelper {
        override fun canLoadMore() = more
        override fun loadMore() {
            loads++
        }
    }, PostNotLikeUseCase())

    private fun notLikes() = backend.requests().filter { it.path == "/HotCard/DISLIKECOVER" }
        .map { (it.query ?: "") + "&" + (it.body ?: "") }

    private fun <T> await(ref: AtomicReference<T>): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            ref.get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun aFeedWithARelatedRowIsReportedAtOnceWithItsAuthor() {
        relatedIndex = 3
        val answer = AtomicReference<Either<*, *>>()
        val feed = handler.addFocusFeed(1) { answer.set(it) }

        assertSame(feeds[1], feed)
        assertTrue(await(answer) is Either.Right)
        val query = notLikes().last()
        assertTrue(query, query.contains("liveid=f1") && query.contains("authorid=u1") && query.contains("reason=reason"))
        assertEquals(0, loads)
    }

    @Test
    fun withoutARelatedRowTheNextPageIsLoadedFirstAndTheFeedFoundThereIsHiddenAndReported() {
        val before = notLikes().size
        handler.addFocusFeed(0) { }
        assertEquals(1, loads)
        assertTrue(handler.hasPendingPosition())
        assertEquals(before, notLikes().size)

        val answer = AtomicReference<Either<*, *>>()
        val next = feed("f9", "u9")
        assertSame(next, handler.pickNegativeFeed(listOf(next)) { answer.set(it) })
        await(answer)
        assertEquals(listOf(0), hidden)
        assertTrue(notLikes().last().contains("liveid=f0"))

        more = false
        handler.resetPendingPosition()
        assertFalse(handler.hasPendingPosition())
        handler.addFocusFeed(1) { }
        assertEquals(1, loads)
        assertNull(handler.pickNegativeFeed(emptyList()) { })
    }
}
