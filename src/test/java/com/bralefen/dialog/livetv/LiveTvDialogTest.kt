package com.bralefen.dialog.livetv

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.bean.UserBean
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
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
import org.robolectric.shadows.ShadowToast

/** The TV room dialog asks the backend for the room's programme and lists it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveTvDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TvRoom/ROOM_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"proom":{"proomname":"Night","bind_uid":"5","followed":true},
                "list":[{"uid":"1","nickname":"a","startime":0,"live_cate":"c"},{"uid":"2","nickname":"b","startime":1500000000,"live_cate":"c"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun openListsTheRoomsProgramme() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The rows' channel icons are Fresco views and their texts come through the app's
        // context, as under the app's own start-up.
        BaseApplication.init(activity.application)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.applicationContext)
        val dialog = LiveTvDialog(activity)
        dialog.open("77")
        val list = dialog.findViewById<RecyclerView>(R.id.tv_listview)!!
        repeat(500) {
            if (list.adapter == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(dialog.isShowing)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Night", dialog.findViewById<TextView>(R.id.live_tv_title)!!.text.toString())
        assertFalse(dialog.findViewById<Button>(R.id.btn_tv_follow)!!.isEnabled)
        assertTrue(backend.requests().last().query.endsWith("&proomid=77"))
    }

    @Test
    fun aFollowHeardBeforeTheProgrammeArrivesOnlyToasts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseApplication.init(activity.application)
        val dialog = LiveTvDialog(activity)
        // Someone is followed elsewhere while this dialog has no programme yet.
        dialog.onEventMainThread(UserBean(3).apply { mUserId = "2" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.toast_focus_success), ShadowToast.getTextOfLatestToast())
    }
}
