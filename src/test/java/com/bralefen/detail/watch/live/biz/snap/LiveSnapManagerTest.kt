package com.bralefen.detail.watch.live.biz.snap

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.video_render.engine.TargetScreenSurface
import com.prinono.zego.NobleInvisibleHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A snap of the room writes a picture of its view tree into the cache folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LiveSnapManagerTest {

    @Test
    fun snapWritesRoomPicture() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val room = FrameLayout(activity)
        room.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        room.layout(0, 0, 120, 200)
        var finished = 0
        var hidden = 0
        val manager = LiveSnapManager(object : LiveSnapManager.Listener {
            override val container: ViewGroup = room
            override val webView: WebView? = null
            override fun getActivity(): Activity = activity
            override val targetSurface: TargetScreenSurface? = null
            override fun onSnapFinished() {
                finished++
            }
        }, object : NobleInvisibleHelper.InvisibleCallBack {
            override fun onInvisibleCallBack() {
                hidden++
            }
        })

        manager.startSnapWithPermission("r1", "u1", "Ann", false, false, null, "come and watch")

        val pictures = File(activity.cacheDir, "snap").listFiles().orEmpty()
        assertEquals(1, pictures.size)
        assertTrue(pictures[0].name.startsWith("snap_r1_") && pictures[0].length() > 0)
        assertEquals(1, finished)
        assertEquals(1, hidden)
    }
}
