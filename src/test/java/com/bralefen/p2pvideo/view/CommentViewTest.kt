package com.bralefen.p2pvideo.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.p2pvideo.bean.Tag
import com.bralefen.p2pvideo.widget.TagLayoutView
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

/** The 1v1 rating dialog sends the chosen score with the ids of the tags tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "p2p/P2P_COMMENT.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun tag(id: String, name: String) = Tag().apply { this.id = id; this.name = name }

    @Test
    fun satisfiedRatingSendsTheTappedTagIds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = CommentView(activity)
        dialog.targetId = "s7"
        dialog.setTags(listOf(tag("3", "幽默"), tag("5", "声音好听"), tag("7", "颜值高")))
        dialog.show()
        val submit = dialog.findViewById<View>(R.id.submit_text)
        // Nothing can be submitted before a choice is tapped.
        assertFalse(submit.isEnabled)

        val tags = dialog.findViewById<TagLayoutView>(R.id.tags_layout)
        assertEquals(3, tags.childCount)
        tags.getChildAt(2).performClick()
        tags.getChildAt(0).performClick()
        tags.getChildAt(2).performClick()
        tags.getChildAt(2).performClick()
        assertTrue(tags.getChildAt(0).isSelected)
        assertFalse(tags.getChildAt(1).isSelected)

        dialog.findViewById<View>(R.id.satisfied_text).performClick()
        submit.performClick()
        assertFalse(dialog.isShowing)

        var request: BackendStandIn.Recorded? = null
        for (i in 0 until 100) {
            request = backend.requests().lastOrNull { it.path == "/p2p/P2P_COMMENT" }
            if (request != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val sent = URLDecoder.decode(request!!.query + "&" + request.body, "UTF-8")
        assertTrue(sent, sent.contains("invitedid=s7"))
        assertTrue(sent, sent.contains("score=1"))
        // Ids in the order the tags were last selected.
        assertTrue(sent, sent.contains("tag=3,7"))
    }
}
