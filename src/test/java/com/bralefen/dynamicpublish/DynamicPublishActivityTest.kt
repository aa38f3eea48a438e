package com.bralefen.dynamicpublish

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import com.bralefen.R
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.TopBarView
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The publish screen with the picker's pictures: publishing uploads them and sends the text with their addresses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicPublishActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "UploadS3/UPLOAD.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"url":"http://img/dynamic/p.jpg"}}""")
            File(data, "FEED/PUBLISH_DYNAMIC.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @After
    fun dropTasks() = DynamicPublishManager.getInstance().getTasks().forEach { DynamicPublishManager.getInstance().cancelTask(it.pubId) }

    private fun open(vararg paths: String) = Robolectric.buildActivity(DynamicPublishActivity::class.java,
        Intent().putExtra("publish_type", 2).putExtra("from_type", "from_album").putParcelableArrayListExtra("pending_publish",
            ArrayList(paths.mapIndexed { i, p -> PhotoItem(0, "$i", "p$i.jpg", null, "cam", 1L).apply { path = p } })))
        .setup().get()

    @Test
    fun publishSendsTheTextWithTheUploadedPictures() {
        val file = File.createTempFile("pick", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val activity = open(file.path)
        val grid = activity.findViewById<LinearLayout>(R.id.dynamic_publish_content).getChildAt(0) as GridLayout
        assertEquals(1, grid.childCount)

        activity.findViewById<EditText>(R.id.dynamic_publish_text).setText("今天")
        activity.findViewById<TopBarView>(R.id.dynamic_publish_topbar).rightButton.performClick()
        assertTrue(activity.isFinishing)
        repeat(500) {
            if (backend.requests().none { it.path.endsWith("/FEED/PUBLISH_DYNAMIC") }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val sent = backend.requests().last { it.path.endsWith("/FEED/PUBLISH_DYNAMIC") }
        assertTrue(sent.body, sent.body.contains("http%3A%2F%2Fimg%2Fdynamic%2Fp.jpg") || sent.body.contains("http://img/dynamic/p.jpg"))
        assertTrue(sent.body, sent.body.contains("content="))
    }

    @Test
    fun publishWithoutPicturesShowsItsMessageAndStays() {
        val activity = open()
        activity.findViewById<TopBarView>(R.id.dynamic_publish_topbar).rightButton.performClick()
        assertEquals(activity.getString(R.string.picture_empty_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
