package com.bralefen.live.layout

import android.app.Application
import android.view.View
import android.widget.RelativeLayout
import androidx.test.core.app.ApplicationProvider
import com.bralefen.live.layout.bean.LiveMicLayoutBean
import com.bralefen.utils.DisplayUtils
import com.google.gson.Gson
import com.prinono.zego.widgets.LinkVideoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The party room's layout places each seat's video from the percentages the room sent, and hides the rest. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveLayoutPortalPublicRoomTest {

    @Test
    fun seatsArePlacedFromPercentagesAndEmptyOnesHidden() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val parent = RelativeLayout(context)
        val views = List(3) { LinkVideoView(context).also { parent.addView(it, RelativeLayout.LayoutParams(10, 10)) } }
        val mic = Gson().fromJson(
            """{"layout":{"details":[{"base":"top_left","x":50,"y":10,"width":50,"height":25},
                {"base":"bottom_right","x":0,"y":0,"width":100,"height":20}]},
               "contents":[{"type":4,"layout_index":0,"content":{"author":{"uid":"u1","nickname":"Ann"}}},
                {"type":0,"layout_index":1}]}""",
            LiveMicLayoutBean::class.java
        )
        val datas = LiveLayoutDatas().apply {
            liveView = LiveLayoutView(parent, null)
            videoViews = views
            micLayout = mic
        }
        val layout = LiveLayoutPortalPublicRoom()
        layout.setDatas(datas)
        layout.apply()

        val width = DisplayUtils.getScreenWidth()
        val height = DisplayUtils.getScreenHeight()
        val seat = views[0].layoutParams as RelativeLayout.LayoutParams
        assertEquals(View.VISIBLE, views[0].visibility)
        assertEquals((width / 2f).toInt(), seat.width)
        assertEquals((height / 4f).toInt(), seat.height)
        assertEquals((width / 2f).toInt(), views[0].posRect.left)
        assertEquals((height / 10f).toInt(), views[0].posRect.top)
        assertEquals(0, seat.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM))
        assertEquals(View.GONE, views[1].visibility)
        assertEquals(View.GONE, views[2].visibility)
    }
}
