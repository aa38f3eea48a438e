package com.bralefen.proom.virtualview

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import com.bralefen.bean.AuchorBean
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.facebook.drawee.backends.pipeline.Fresco
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The party room's seat layer lays out its seats from the layout JSON and seats the room's users. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomLayoutManagerTest {

    private val layout = """
        {"type": "root", "id": "root", "layout": {"l": 0, "t": 0, "w": 360, "h": 400}, "child": [
          {"type": "seat", "id": "seat1", "seat": 1, "layout": {"l": 10, "t": 20, "w": 100, "h": 120}, "child": [
            {"type": "seatEmpty", "id": "empty1", "seat": 1},
            {"type": "seatAudio", "id": "audio1"},
            {"type": "seatVideo", "id": "video1", "layout": {"l": 0, "t": 0, "w": 100, "h": 120}}
          ]},
          {"type": "seat", "id": "seat2", "seat": 2, "layout": {"l": 120, "t": 20, "w": 100, "h": 120}, "child": [
            {"type": "seatEmpty", "id": "empty2", "seat": 2},
            {"type": "seatAudio", "id": "audio2"}
          ]}
        ]}
    """

    @Test
    fun layoutPlacesSeatsAndSeatsTheRoomsUsers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity)
        val container = FrameLayout(activity)
        val manager = ProomLayoutManager(activity)
        manager.bindContainer(container, container)
        manager.parse(JSONObject(layout))

        val seat1 = manager.findSeat("1")!!
        val seatView = seat1.view()!!
        assertEquals(1, container.childCount)
        assertEquals(
            Math.round(10 * Resources.getSystem().displayMetrics.density),
            (seatView.layoutParams as FrameLayout.LayoutParams).leftMargin
        )
        assertNotNull(manager.seatRectManager().getSeatRect("2"))

        val user = ProomUser().apply {
            seat = "1"
            setUser(AuchorBean().apply { uid = "u1"; nickname = "Ann" })
            openAudio(true)
            allowAudio(true)
        }
        manager.updateUsers(listOf(user))

        assertEquals(View.GONE, seat1.emptyView()!!.view()!!.visibility)
        assertEquals(View.VISIBLE, seat1.audioView()!!.view()!!.visibility)
        assertEquals(View.GONE, seat1.videoView()!!.view()!!.visibility)
        assertEquals(View.VISIBLE, manager.findSeat("2")!!.emptyView()!!.view()!!.visibility)
    }
}
