package com.bralefen.detail

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.comment.FragmentComment
import com.bralefen.comment.FragmentFinish
import com.facebook.drawee.backends.pipeline.Fresco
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
 * swaps in the finish page, whose close leaves the screen. An intent without a host ends it.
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
    fun anIntentWithoutAHostEndsTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPlay::class.java).putExtra("playtid", 7)
        val controller = Robolectric.buildActivity(ActivityPlay::class.java, intent).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
