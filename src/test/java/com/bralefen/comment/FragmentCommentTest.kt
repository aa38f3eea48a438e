package com.bralefen.comment

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.stuPlayInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The room's comment panel: a blank comment only shows its message; a comment is sent to
 * LIVE/SEND_COMMENT for the room, trimmed, and the input is emptied.
 * Sharing a snapshot twice leaves a single share dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentCommentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/SEND_COMMENT.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aSignedInViewerSendsACommentIntoTheRoom() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val panel = FragmentComment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        panel.updatePlayInfo(stuPlayInfo().apply { uid = "42"; nickname = "Host"; liveId = 7 })
        shadowOf(Looper.getMainLooper()).idle()
        val edit = activity.findViewById<EditText>(R.id.edit)
        val send = activity.findViewById<View>(R.id.layout_send)

        edit.setText("   ")
        send.performClick()
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())

        val before = backend.requests().size
        edit.setText("  hello  ")
        send.performClick()
        assertEquals("", edit.text.toString())
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.requests().drop(before).none { it.path == "/LIVE/SEND_COMMENT" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val body = backend.requests().drop(before).first { it.path == "/LIVE/SEND_COMMENT" }.body
        assertTrue(body, body.contains("roomid=7") && body.contains("content=hello"))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sharingASnapshotTwiceLeavesOneShareDialog() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val panel = FragmentComment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        panel.updatePlayInfo(stuPlayInfo().apply { uid = "42"; nickname = "Host"; liveId = 7 })
        shadowOf(Looper.getMainLooper()).idle()
        val snap = File.createTempFile("snapshot", ".png").apply { writeBytes(ByteArray(16)) }

        panel.onSnapShareClick(snap.absolutePath)
        shadowOf(Looper.getMainLooper()).idle()
        panel.onSnapShareClick(snap.absolutePath)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, panel.childFragmentManager.fragments.count { it.tag == "share" })
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
