package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkRequestListDialogZXYRItemView
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
import org.robolectric.shadows.ShadowDialog

/** The party room manager's link requests: listed from the server, a pending one accepted from its row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PRoomManagerLinkRequestListDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            answer("Proom/s", """{"errno":0,"errmsg":"","data":{"applies":{"total":2,"offset":"2","more":false,"list":[
                {"linkid":"l1","liveid":"v1","status":0,"user":{"uid":"u1","nickname":"小明"}},
                {"linkid":"l2","liveid":"v2","status":1,"user":{"uid":"u2","nickname":"小红"}}]},
                "livings":{"total":1,"offset":"1","more":false,"list":[
                {"linkid":"l3","liveid":"v3","status":0,"user":{"uid":"u3","nickname":"小刚"}}]}}}""")
            answer("Proom/v", """{"errno":0,"errmsg":"","data":{"linking":{"list":[]}}}""")
            answer("Proom/n", """{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        private fun answer(path: String, json: String) =
            File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun requestsAreListedAndAPendingOneIsAccepted() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)

        PRoomManagerLinkRequestListDialog().showDialog(activity, "room1", false, true, false, true, false, -1,
            object : PRoomManagerLXSQListView.OnItemClickListener {})
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        waitUntil { dialog.findViewById<PRoomManagerLXSQListView>(R.id.link_list_view)?.recyclerView?.childCount == 2 }
        val list = dialog.findViewById<PRoomManagerLXSQListView>(R.id.link_list_view)
        val rows = list.recyclerView

        assertEquals(2, list.dataCount)
        assertEquals(1, list.waiterCount)
        val first = rows.getChildAt(0)
        assertEquals("小明", first.findViewById<TextView>(R.id.link_request_item_name).text.toString())
        val action = first.findViewById<TextView>(R.id.link_request_item_action)
        assertEquals(app.getString(R.string.link_request_action_accept), action.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.clear_links_button).visibility)

        action.performClick()
        waitUntil { action.text.toString() == app.getString(R.string.link_request_action_done) }
        assertEquals(app.getString(R.string.link_request_action_done), action.text.toString())
        val accept = backend.requests().last { it.path == "/Proom/n" }
        assertTrue(accept.body, accept.body.contains("room_id=room1") && accept.body.contains("uid=u1"))
    }

    @Test
    fun invitesLoadAgainAfterAnAnswerDroppedWhileStopped() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        var stopped = true
        var asked = 0
        val invites = PRoomManagerLinkRequestListDialogZXYRItemView(activity).setRoomId("room2")
            .setCallBack(object : ProomDialogManagerCallBack {
                override fun isStopped(): Boolean { asked++; return stopped }
                override fun onDataLoaded() {}
                override fun onLinksDeleted() {}
                override fun onModeChanged(mode: Boolean) {}
            })
        invites.loadData(true)
        waitUntil { asked > 0 }
        stopped = false
        invites.loadData(true)
        waitUntil { invites.listView.dataCount == 1 }
        assertEquals(1, invites.listView.dataCount)
    }
}
