package com.bralefen.live.compositelayout

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo.DyLiveInfo
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo.DyLivePos
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The anchor's composite layout: a guest of the layout info gets its picture where the layout puts it, and leaves with it. */
@RunWith(RobolectricTestRunner::class)
class AnchorCompositeLayoutImplTest {

    private fun info(vararg seats: DyLiveInfo) =
        LiveLayoutLiveInfo("u1", "r1", null, seats.toList(), null, emptyList())

    @Test
    fun guestPictureFollowsTheLayout() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val target = TargetScreenSurface().apply { setSize(720, 1280) }
        val layout = AnchorCompositeLayoutImpl(activity, target, FrameLayout(activity), { null }, null)
        try {
            layout.handleLiveLayoutInfo(info(DyLiveInfo("room2", "guest7", "", 1.0, DyLivePos(10.0, 20.0, 100.0, 150.0), false)))
            val guest = VideoRenderEngine.getLiveWidget("guest7")
            assertNotNull(guest)
            val rect = VideoRenderEngine.getWidgetPlacement(guest!!)!!.rect
            assertEquals(Rect(DisplayUtils.dip2px(10f), DisplayUtils.dip2px(20f), DisplayUtils.dip2px(110f), DisplayUtils.dip2px(170f)), rect)

            layout.handleLiveLayoutInfo(info())
            assertNull(VideoRenderEngine.getLiveWidget("guest7"))
        } finally {
            layout.onDestroy(false)
            controller.destroy()
        }
    }
}
