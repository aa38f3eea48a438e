package com.bralefen.dynamic

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.video.widget.FeedCommentDetailFragment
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
 * The comment page of a dynamic: the comments of REPLY/COMMENTS show; an empty comment is refused
 * with its message and sends nothing; a written one is added (REPLY/ADD_COMMENT) on top.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicCommentDetailActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun answer(name: String, body: String) {
        File(data, "REPLY/$name.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theCommentsShowAnEmptyCommentIsRefusedAndAWrittenOneIsAdded() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("COMMENTS", """{"errno":0,"data":{"offset":"1","more":false,"total":1,"comments_first":[
            {"comment_id":"c1","content":"Nice song","user_info":{"uid":"7","nickname":"Ann"}}]}}""")
        answer("ADD_COMMENT", """{"errno":0,"data":{"comment_id":"c2","content":"Thanks","user_info":{"uid":"8","nickname":"Me"}}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicCommentDetailActivity::class.java)
            .putExtra("feed_id_key", "f100").putExtra("feed_author_id", "7")
        val activity = Robolectric.buildActivity(DynamicCommentDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.comment_list)
        waitFor { list.childCount == 1 }
        assertEquals("Nice song", list.getChildAt(0).findViewById<TextView>(R.id.comment_content).text.toString())

        activity.findViewById<View>(R.id.comment_send).performClick()
        assertEquals(activity.getString(R.string.comment_empty_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().none { it.path == "/REPLY/ADD_COMMENT" })

        activity.findViewById<EditText>(R.id.comment_input).setText("Thanks")
        activity.findViewById<View>(R.id.comment_send).performClick()
        waitFor { list.childCount == 2 }
        assertEquals("Thanks", list.getChildAt(0).findViewById<TextView>(R.id.comment_content).text.toString())
        val body = backend.requests().last { it.path == "/REPLY/ADD_COMMENT" }.body
        assertTrue(body, body.contains("relate_id=f100") && body.contains("content=Thanks"))
    }

    @Test
    fun aRecreatedPageKeepsOneCommentPanel() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("COMMENTS", """{"errno":0,"data":{"offset":"1","more":false,"total":0,"comments_first":[]}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicCommentDetailActivity::class.java)
            .putExtra("feed_id_key", "f200")
        val controller = Robolectric.buildActivity(DynamicCommentDetailActivity::class.java, intent).setup()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val panels = controller.get().supportFragmentManager.fragments.filterIsInstance<FeedCommentDetailFragment>()
        assertEquals(1, panels.size)
        assertEquals(1, controller.get().findViewById<ViewGroup>(R.id.comment_detail_container).childCount)
    }

    @Test
    fun aCommentThatFailsAfterThePageClosedEndsQuietly() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("COMMENTS", """{"errno":0,"data":{"offset":"1","more":false,"total":0,"comments_first":[]}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicCommentDetailActivity::class.java)
            .putExtra("feed_id_key", "f300")
        val controller = Robolectric.buildActivity(DynamicCommentDetailActivity::class.java, intent).setup()
        val panel = controller.get().supportFragmentManager.fragments.filterIsInstance<FeedCommentDetailFragment>().single()
        controller.get().findViewById<View>(R.id.comment_close).performClick()
        controller.pause().stop().destroy()
        // The answer of a comment sent before the close: a failure without a message of its own.
        panel.onFailure(ErrorFailure(1, ""))
        assertTrue(controller.get().isDestroyed && !panel.isAdded)
    }
}
