package com.bralefen.detail

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.comment.FragmentComment
import com.bralefen.comment.FragmentFinish
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The old player screen: a play's intent shows the comment panel over the video; the play's end
 * swaps in the finish page, whose close leaves the screen. The panel leaves its loading screen while
 * the player plays and shows the room's comment count and the picture's size. An intent without a
 * host ends it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityPlayTest {

    @Test
    fun thePlaysEndShowsTheFinishPageWhoseCloseLeaves() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPlay::class.java)
            .putExtra("playtid", 7).putExtra("userid", "u42").putExtra("nickname", "Host")
        val controller = Robolectric.buildActivity(ActivityPlay::class.java, intent).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = activity.supportFragmentManager.findFragmentById(R.id.commentfragment)
        assertTrue(panel is FragmentComment && panel.isVisible)

        activity.onPlayFinished(null)
        shadowOf(Looper.getMainLooper()).idle()
        val finish = activity.supportFragmentManager.fragments.filterIsInstance<FragmentFinish>().single()
        assertTrue(finish.isVisible && panel!!.isHidden)

        finish.view!!.findViewById<android.view.View>(R.id.top_tv_close).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePanelFollowsThePlayersStreamAndShowsTheRoomsCountAndSize() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPlay::class.java)
            .putExtra("playtid", 7).putExtra("userid", "u42")
        val controller = Robolectric.buildActivity(ActivityPlay::class.java, intent).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val share = activity.findViewById<View>(R.id.btn_share_ll)
        assertFalse(share.isEnabled)

        activity.playInfo.streamUrls = listOf("rtmp://localhost/live/7")
        activity.startPlayer()
        activity.heartbeatTask.run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_loading).visibility)
        assertTrue(share.isEnabled)

        activity.stopPlayer()
        assertFalse(share.isEnabled)

        activity.onCommentCountChanged(7, 15000)
        assertEquals("1.5w", activity.findViewById<TextView>(R.id.tv_comment_count).text.toString())
        activity.adjustVideoSize("1280,720")
        assertEquals("720X1280", activity.findViewById<TextView>(R.id.display).text.toString())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anIntentWithoutAHostEndsTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPlay::class.java).putExtra("playtid", 7)
        val controller = Robolectric.buildActivity(ActivityPlay::class.java, intent).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
