package com.bralefen.fansgroup.label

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

/** The super-fans label manager loads the wearable logos from the club host and wears one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MySuperFansLabelManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Club/mySuperFansLogoList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"logoWearList":[
                  {"authorId":"11","clubId":"c1","clubName":"A","wearStatus":0,"memberLevel":3,"logoStatus":1},
                  {"authorId":"22","clubId":"c2","clubName":"B","wearStatus":1,"memberLevel":5,"logoStatus":1},
                  {"authorId":"33","clubId":"c3","wearStatus":1,"memberLevel":1,"logoStatus":1}]}}"""
            )
            File(data, "Club/wearSuperFansLogo.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun <T> await(ref: AtomicReference<T>): T {
        repeat(500) {
            if (ref.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return ref.get()
    }

    @Test
    fun fetchKeepsNamedLogosAndFindsTheWornOne() {
        val got = AtomicReference<Either<Failure, List<WearAbleLabel>>>()
        MySuperFansLabelManager.fetchLabels { got.set(it) }
        val labels = (await(got) as Either.Right).b
        // The logo without a club name is dropped.
        assertEquals(listOf("c1", "c2"), labels.map { it.clubId })
        assertEquals("c2", MySuperFansLabelManager.findWornLabel()?.clubId)
    }

    @Test
    fun wearPostsTheAnchorAndClub() {
        val got = AtomicReference<Either<Failure, Unit>>()
        val label = MySuperFansLabelManager.run {
            val fetched = AtomicReference<Either<Failure, List<WearAbleLabel>>>()
            fetchLabels { fetched.set(it) }
            (await(fetched) as Either.Right).b.first()
        }
        MySuperFansLabelManager.wear(label) { got.set(it) }
        assertTrue(await(got) is Either.Right)
        val request = backend.requests().last()
        assertEquals("/Club/wearSuperFansLogo", request.path)
        assertTrue(request.body, request.body.contains("\"clubId\":\"c1\"") && request.body.contains("\"authorId\":\"11\""))
    }
}
