package com.bralefen.live.commnet

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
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
import org.robolectric.shadows.ShadowDialog

/** The host's chat-limit menu loads the room's limits from the backend and posts the edited ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentSetHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "CommentSet/getUrl.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"space":30,"limit":{"limit_order":2,"limit_level":5}}}"""
            )
            File(data, "CommentSet/addUrl.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun menuShowsLoadedLimitsAndPostsTheEditedOnes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = CommentSetHelper()
        helper.init(activity, false, "a1", "r1")
        helper.showMenu()
        val base = helper.getMenuView()!!.getBaseView()
        waitFor { base.getAuthorityBean() != null }

        assertEquals("30秒", base.findViewById<TextView>(R.id.zV).text.toString())
        assertTrue(base.findViewById<View>(R.id.n0).isSelected)
        assertEquals(View.VISIBLE, base.findViewById<View>(R.id.o0).visibility)
        assertEquals("5级及以上", base.findViewById<TextView>(R.id.p0).text.toString())
        assertTrue(backend.requests().any { it.path.endsWith("/CommentSet/getUrl") && (it.query ?: "").contains("userid=a1") && (it.query ?: "").contains("rid=r1") })

        // The first order option replaces the second; the content row posts the limits and closes the menu.
        base.findViewById<View>(R.id.l0).performClick()
        assertTrue(base.findViewById<View>(R.id.l0).isSelected)
        assertFalse(base.findViewById<View>(R.id.n0).isSelected)
        base.findViewById<View>(R.id.jU).performClick()
        assertFalse(helper.getMenuView()!!.isShowing())
        waitFor { backend.requests().any { it.path.endsWith("/CommentSet/addUrl") } }
        val post = backend.requests().first { it.path.endsWith("/CommentSet/addUrl") }
        val body = URLDecoder.decode(post.body, "UTF-8")
        assertTrue(body, body.contains("rid=r1") && body.contains("userid=a1"))
        assertTrue(body, body.contains("\"limit_order\":1") && body.contains("\"space\":30"))
    }

    @Test
    fun anIntervalTooLongForANumberIsCutToTheLimit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = CommentSetHelper()
        helper.init(activity, false, "a1", "r1")
        helper.showMenu()
        val base = helper.getMenuView()!!.getBaseView()
        waitFor { base.getAuthorityBean() != null }

        base.findViewById<View>(R.id.yV).performClick()
        val edit = ShadowDialog.getLatestDialog() as CommentSetEditView
        edit.getInputEdit()!!.setText("99999999999")
        edit.findViewById<View>(R.id.A5).performClick()
        assertEquals("100秒", base.findViewById<TextView>(R.id.zV).text.toString())
    }
}
