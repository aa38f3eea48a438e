package com.bralefen.dialog

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.picturecreate.ActivityPictureDetail
import com.bralefen.replay.ReplayActivity
import com.bralefen.video.VideoDetailActivity
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The command dialog: confirming a parsed feed opens the screen its type names, with its relateid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommandParseDialogTest {

    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        .also {
            BaseApplication.init(it.application)
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(it.applicationContext)
        }

    private fun confirm(feed: BaseFocusFeed): Intent {
        val dialog = CommandParseDialog(host)
        dialog.show()
        dialog.showFeed("分享给你一条动态", feed)
        dialog.sureButton.performClick()
        assertFalse(dialog.isShowing)
        return shadowOf(host).nextStartedActivity
    }

    private fun shown(activity: Activity) =
        (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()

    @Test
    fun pictureFeedOpensPictureDetail() {
        val started = confirm(ImageFeed().apply { type = 3; relateid = "p1" })
        assertEquals(ActivityPictureDetail::class.java.name, started.component!!.className)
        assertEquals("p1", started.getStringExtra("relateid"))
    }

    @Test
    fun videoFeedOpensVideoDetail() {
        val started = confirm(VideoFeed().apply { type = 4; relateid = "v1" })
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        assertEquals("v1", started.getStringExtra("relateid"))
    }

    @Test
    fun replayWithStreamOpensReplay() {
        val started = confirm(ReplayFeed().apply { type = 2; relateid = "r1"; m3u8 = "http://127.0.0.1/r1.m3u8" })
        assertEquals(ReplayActivity::class.java.name, started.component!!.className)
        assertEquals("r1\nCOMMAND", shown(Robolectric.buildActivity(ReplayActivity::class.java, started).setup().get()))
    }
}
