package com.bralefen.main.feed

import android.app.Application
import android.os.Looper
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.VoteParam
import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A vote on a feed's poll: sent to the backend, its counts handed back, a refusal as a failure. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoteUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var answer: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            answer = File(data, "Vote/URL.json").apply { parentFile!!.mkdirs() }
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun vote(): Either<Failure, VoteResult> {
        val result = AtomicReference<Either<Failure, VoteResult>>()
        VoteUseCase().execute(VoteParam("v1", "2")) { result.set(it) }
        repeat(500) {
            if (result.get() != null) return result.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }

    @Test
    fun voteIsSentAndItsCountsComeBack() {
        answer.writeText(
            """{"errno":0,"errmsg":"","data":{"voteid":"v1","people":3,""" +
                """"options":[{"id":1,"text":"a","num":2},{"id":2,"text":"b","num":1}]}}"""
        )
        val result = (vote() as Either.Right).b

        assertEquals("v1", result.getVoteid())
        assertEquals(3, result.getPeople())
        assertEquals(listOf("a" to 2, "b" to 1), result.getOptions().map { it.text to it.num })
        val sent = backend.requests().last { it.path == "/Vote/URL" }
        val query = (sent.query ?: "") + "&" + (sent.body ?: "")
        assertTrue(query, query.contains("voteid=v1") && query.contains("options=2"))
    }

    @Test
    fun refusedVoteIsAFailureWithTheServersErrno() {
        answer.writeText("""{"errno":1301,"errmsg":"already voted","data":{}}""")

        val failure = (vote() as Either.Left).a

        assertEquals(ErrorFailure(1301, "already voted"), failure)
    }
}
