package com.bralefen.uploadS3

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A file goes to the storage in one multipart upload and comes back as its address. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadS3ManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "UploadS3/UPLOAD.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"url":"https://img.example/a.jpg"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun imageIsUploadedAndItsAddressHandedBack() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "cover.jpg").apply { writeText("jpeg bytes") }
        val calls = mutableListOf<String>()
        val listener = object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task) { calls.add("ok " + task.urls[0]) }
            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String, extra: String) {
                calls.add("failed $errorState")
            }
        }
        val manager = UploadS3Manager()
        manager.uploadImage("live-cover", File(file.parentFile, "missing.jpg"), listener)
        manager.uploadImage("live-cover", file, listener)
        repeat(500) {
            if (calls.size < 2) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(listOf("failed 1", "ok https://img.example/a.jpg"), calls)
        val body = backend.requests().last().body
        assertTrue(body, body.contains("live-cover") && body.contains("jpeg bytes") && body.contains("filename=\"cover.jpg\""))
    }
}
