package com.qihoo.qchat.s3.upload

import android.app.Application
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.qihoo.qchat.s3.upload.utils.UploadError
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A small file goes up as one form (Object.upload) with the token, and the host's answer is the
 * result; an upload without a token fails at once with -111.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveCloudUploadManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var dir: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            dir = Files.createTempDirectory("backend").toFile()
            File(dir, "Object.upload.json").writeText("""{"url":"stored/photo.jpg"}""")
            backend = TestBackend.start(dir)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private class Listener : OnUploadListener {
        val done = CountDownLatch(1)
        var result: String? = null
        var error: UploadError? = null
        override fun onProgress(total: Long, progress: Long) {}
        override fun onBlockProgress(totalBlocks: Int, uploadedBlocks: Int) {}
        override fun onSuccess(result: String) {
            this.result = result
            done.countDown()
        }

        override fun onFailed(error: UploadError) {
            this.error = error
            done.countDown()
        }
    }

    @Test
    fun smallFileGoesUpAsOneForm() {
        val file = File(dir, "photo.jpg").apply { writeBytes(ByteArray(10) { it.toByte() }) }
        val host = URI.create(HttpConstant.BACKEND).authority
        val listener = Listener()
        LiveCloudUploadManager(host).uploadFile(file, "tok1", listener)
        assertTrue(listener.done.await(10, TimeUnit.SECONDS))
        assertEquals("""{"url":"stored/photo.jpg"}""", listener.result)
        val request = backend.requests().last()
        assertEquals("/Object.upload", request.path)
        assertTrue(request.body.contains("name=\"token\"\r\n\r\ntok1"))
    }

    @Test
    fun uploadWithoutTokenFails() {
        val file = File(dir, "a.jpg").apply { writeBytes(ByteArray(4)) }
        val listener = Listener()
        LiveCloudUploadManager("127.0.0.1").uploadFile(file, "", listener)
        assertEquals(-111, listener.error!!.errCode)
    }
}
