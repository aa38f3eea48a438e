package com.bralefen.network

import android.app.Application
import android.os.Looper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.ParamsAny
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

/** A club service posts its parameters as JSON to the club host and reads the answer's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClubServiceTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Club/priceList.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"price":30}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    class PriceParams : ParamsAny() {
        init {
            paramsMap["anchor"] = 7
        }
    }

    @Test
    fun answerDataGoesThroughTheConverter() {
        val service = ClubService<Int, PriceParams>("/Club/priceList", converter = { it.getInt("price") })
        val got = AtomicReference<Either<Failure, Int>>()
        service.fetch(PriceParams()) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(30, (got.get() as Either.Right).b)
        assertEquals("""{"anchor":7}""", backend.requests().last().body)
    }
}
