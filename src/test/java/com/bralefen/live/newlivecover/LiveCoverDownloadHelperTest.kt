package com.bralefen.live.newlivecover

import android.app.Application
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Saving covers to the phone: each cover is downloaded, then put into the gallery's picture folder. */
@RunWith(RobolectricTestRunner::class)
class LiveCoverDownloadHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "t/cover1.png.json").apply { parentFile!!.mkdirs() }.writeText("png-one")
            File(data, "t/cover2.json").writeText("jpg-two")
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun downloadedCoversGoIntoTheGalleryPictureFolderThenTheListenerHears() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val done = AtomicInteger()
        val base = "https://" + HttpConstant.HOST + "/t/"
        LiveCoverDownloadHelper.saveImageFileList(context, arrayListOf(base + "cover1.png", base + "cover2"),
            object : LiveCoverDownloadHelper.DownloadListener {
                override fun onSuccess() {
                    done.incrementAndGet()
                }
            })
        repeat(500) {
            if (done.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(1, done.get())
        val inserts = shadowOf(context.contentResolver).insertStatements
        // A name without an image extension is saved as a jpg.
        assertEquals(listOf("cover1.png", "cover2.jpg"),
            inserts.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) })
        assertEquals(listOf("image/png", "image/jpeg"),
            inserts.map { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        inserts.forEach {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.uri)
            assertEquals("DCIM/DCIM", it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        }
    }
}
