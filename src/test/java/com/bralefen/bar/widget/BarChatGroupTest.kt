package com.bralefen.bar.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.widget.TextView
import com.bralefen.bar.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.gradual.GradualRecycleView
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bar's chat group: a chat request goes to Bar/SEND_BAR_REQUEST, and only an accepted one tells the listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarChatGroupTest {
    private var backend: BackendStandIn? = null

    @After
    fun stop() {
        backend?.let { TestBackend.stop(it) }
    }

    private fun send(errno: Int): Int {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Bar/SEND_BAR_REQUEST.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":$errno,"errmsg":"","data":{}}""")
        val server = TestBackend.start(data).also { backend = it }
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val room = ConstraintLayout(activity)
        room.addView(GradualRecycleView(activity).apply { id = R.id.bar_gradual_list })
        room.addView(TextView(activity).apply { id = R.id.bar_chat_unread_tip })
        activity.setContentView(room)
        var accepted = 0
        val group = BarChatGroup(room)
        group.setChatGroupListener { accepted++ }

        group.sendBarRequest("g5", "u9")
        var tries = 0
        while (server.requests().none { it.path == "/Bar/SEND_BAR_REQUEST" } && tries++ < 300) Thread.sleep(10)
        repeat(30) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val query = server.requests().first { it.path == "/Bar/SEND_BAR_REQUEST" }.query
        assertTrue(query, query.contains("hcgroupid=g5") && query.contains("uid=u9"))
        return accepted
    }

    @Test
    fun anAcceptedRequestTellsTheListener() = assertEquals(1, send(0))

    @Test
    fun aRefusedRequestTellsNoOne() = assertEquals(0, send(1))
}
