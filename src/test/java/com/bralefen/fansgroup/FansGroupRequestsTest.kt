package com.bralefen.fansgroup

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.fansgroup.charge.GetChargeServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignServiceImpl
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
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The fans-group requests of FansGroupManagerV2 through the services that use them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupRequestsTest {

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

        private fun answer(name: String, text: String) {
            File(data, "Club/$name.json").apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun <T> await(got: AtomicReference<T>): T {
        repeat(500) {
            got.get()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return got.get()
    }

    @Test
    fun signCheckAsksForTheGroupAndReadsIsSign() {
        answer("isSign", """{"errno":0,"errmsg":"","data":{"is_sign":true}}""")
        val got = AtomicReference<Either<Failure, Boolean>>()
        ClubIsSignServiceImpl().run(ClubIsSignParams("a1", "c1", "u1"), { got.set(it) }, { it })
        assertEquals(true, (await(got) as Either.Right).b)
        val query = backend.requests().last { it.path == "/Club/isSign" }.query
        assertTrue(query, query.contains("anchor_uid=a1") && query.contains("club_id=c1"))
    }

    @Test
    fun refusedPriceListIsAServerError() {
        answer("priceList", """{"errno":3,"errmsg":"no","data":[]}""")
        val got = AtomicReference<Either<Failure, Int>>()
        GetChargeServiceImpl().run(GetChargeParams("a1"), { got.set(it) }, { it.size })
        assertTrue((await(got) as Either.Left).a is Failure.ServerError)
    }
}
