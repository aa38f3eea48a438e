package com.bralefen.me.picwall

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

/** A picture upload answers the address the storage gave it; a missing file fails without a request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "UploadS3/UPLOAD.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"url":"http://img/live-cover/p.jpg"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun upload(params: UploadParams): Either<Failure, String>? {
        val got = AtomicReference<Either<Failure, String>>()
        UploadUseCase().execute(params) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return got.get()
    }

    @Test
    fun uploadAnswersTheStoredAddress() {
        val file = File.createTempFile("cover", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = upload(UploadParams("live-cover", file.path))
        assertEquals("http://img/live-cover/p.jpg", (result as Either.Right).b)
        val sent = backend.requests().last { it.path.endsWith("/UploadS3/UPLOAD") }
        assertTrue(sent.body, sent.body.contains("live-cover"))
    }

    @Test
    fun missingFileFailsWithoutARequest() {
        val before = backend.requests().size
        assertTrue(upload(UploadParams("avatar", null)) is Either.Left)
        assertEquals(before, backend.requests().size)
    }
}
