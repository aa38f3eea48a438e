package com.bralefen.user

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The nickname, signature and photo-source screens of the user area. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileEditScreensTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Login/UPDATE_PROFILES.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun nicknameIsCutAtTwelveAndSavedOnComplete() {
        val activity = Robolectric.buildActivity(ActivityModifyNickName::class.java).setup().get()
        val edit = activity.findViewById<EditText>(R.id.edit_signture)!!
        edit.setText("abcdefghijklmnop")
        assertEquals("abcdefghijkl", edit.text.toString())
        activity.findViewById<android.view.View>(R.id.tv_complete)!!.performClick()
        repeat(500) {
            if (!activity.isFinishing) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(activity.isFinishing)
        assertEquals("profiles={\"nickname\":\"abcdefghijkl\"}", java.net.URLDecoder.decode(backend.requests().last().body, "UTF-8"))
        assertEquals("abcdefghijkl", UserUtilsLite.getUserNickname())
    }

    @Test
    fun emptySignatureIsNotSent() {
        val before = backend.requests().size
        val activity = Robolectric.buildActivity(ActivitySignture::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tv_complete)!!.performClick()
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast())
        assertEquals(before, backend.requests().size)
    }

    @Test
    fun photoSourcePickOpensTheGallery() {
        val activity = Robolectric.buildActivity(ActivityPhotoSourceChoose::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.layout_pick)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        assertEquals(1001, started.requestCode)
    }
}
