package com.bralefen.video.widget

import android.os.Looper
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.lidroid.xutils.BaseBean
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Unfavoriting a comment asks REPLY/UNFAVORITE_COMMENT and hands its answer back as an Either. */
@RunWith(RobolectricTestRunner::class)
class UnFavoriteCommentCaseTest {
    private var backend: BackendStandIn? = null

    @After
    fun stopBackend() {
        backend?.let { TestBackend.stop(it) }
    }

    private fun serve(answer: String): BackendStandIn {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "REPLY").mkdirs()
        File(data, "REPLY/UNFAVORITE_COMMENT.json").writeText(answer)
        return TestBackend.start(data).also { backend = it }
    }

    private fun unfavorite(): Either<Failure, BaseBean> {
        var result: Either<Failure, BaseBean>? = null
        UnFavoriteCommentCase()(CommentFavoriteParam(relateId = "feed7", commentId = "c42")) { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun theRequestNamesTheCommentAndItsFeed() {
        val server = serve("{\"errno\":0,\"errmsg\":\"\",\"data\":{}}")

        assertTrue(unfavorite() is Either.Right)
        val query = server.requests().single { it.path == "/REPLY/UNFAVORITE_COMMENT" }.query
        assertTrue(query, query.contains("relate_id=feed7"))
        assertTrue(query, query.contains("comment_id=c42"))
    }

    @Test
    fun aServerErrorKeepsItsErrnoAndMessage() {
        serve("{\"errno\":1203,\"errmsg\":\"already removed\",\"data\":{}}")

        assertEquals(Either.Left(ErrorFailure(1203, "already removed")), unfavorite())
    }
}
