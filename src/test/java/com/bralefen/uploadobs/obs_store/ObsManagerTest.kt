package com.bralefen.uploadobs.obs_store

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.uploadS3.UploadS3Manager
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * An image upload first asks the server where to put the file, describing the image; an answer with
 * no storage settings ends as an upload failure (stage 2) for the listener.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObsManagerTest {

    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "UploadOBS/a.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":0,"requestId":"r1","sdkInitConfig":[],"uploadInfo":[]}""")
        backend = TestBackend.start(data)
    }

    @After
    fun stopBackend() {
        TestBackend.stop(backend)
    }

    @Test
    fun uploadWithoutStorageSettingsFails() {
        val image = File.createTempFile("pic", ".png")
        image.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var failure: Pair<Int, Int>? = null
        ObsManager.uploadImageToS3("feed", image, object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task?) {}
            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String?, extra: String?) {
                failure = errorState to statusCode
            }
        })
        repeat(500) {
            if (failure == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(2 to -5, failure)
        val body = backend.requests().last { it.path == "/UploadOBS/a" }.body
        assertTrue(body, body.contains("\"scene\":\"feed\"") && body.contains("\"width\":4") && body.contains("\"height\":3"))
    }

    /** Storage settings but no upload entry for them: nothing is put, so the listener hears a failure, not a success without a url. */
    @Test
    fun uploadWithNoEntryForTheStorageFails() {
        TestBackend.stop(backend)
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "UploadOBS/a.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"requestId":"r2","sdkInitConfig":[{"huawei":{"accessKey":"ak","secretKey":"sk","securityToken":"st","endpoint":"http://127.0.0.1:9"}}],""" +
                """"uploadInfo":[{"url":"http://x/pic.png","payload":"{}"}]}""")
        backend = TestBackend.start(data)
        val image = File.createTempFile("pic", ".png")
        image.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var failure: Pair<Int, Int>? = null
        var succeeded = false
        ObsManager.uploadImageToS3("feed", image, object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task?) {
                succeeded = true
            }
            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String?, extra: String?) {
                failure = errorState to statusCode
            }
        })
        repeat(500) {
            if (failure == null && !succeeded) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(false, succeeded)
        assertEquals(2 to -1, failure)
    }
}
