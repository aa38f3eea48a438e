package com.bralefen.fansgroup.accompany.service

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
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The accompany award of an anchor's club is asked from ClubSign/getAward and read from its data list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetAccompanyAwardServiceImplTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ClubSign/getAward.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":[{"name":"Rose","num":3,"pic":"p"}]}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun awardIsReadFromTheDataList() {
        val got = AtomicReference<Either<Failure, List<GetAccompanyGiftService.Detail>>>()
        GetAccompanyAwardServiceImpl.run(GetAccompanyAwardService.Param("8")) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(listOf(GetAccompanyGiftService.Detail("Rose", 3, "p")), (got.get() as Either.Right).b)
        val request = backend.requests().last()
        assertEquals("/ClubSign/getAward", request.path)
        assertTrue(request.body + request.query, (request.body + request.query).contains("8"))
    }
}
