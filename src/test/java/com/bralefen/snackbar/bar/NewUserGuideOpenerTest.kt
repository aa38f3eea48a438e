package com.bralefen.snackbar.bar

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import com.bralefen.bean.RoomEnterGuidanceBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.snackbar.DialogPopOutHoleBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The new-user live guide bar: accepting it opens its lives in the room; it is not offered inside a room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewUserGuideOpenerTest {

    @After
    fun leaveRoom() = SnackBarHelper.getInstance().setRoomId(null)

    @Test
    fun acceptingTheGuideOpensItsLivesInTheRoom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val feed = LiveFeed().apply { relateid = "r1"; room_entry_guidance = RoomEnterGuidanceBean() }
        val data = NewUserLiveData().apply { feeds = mutableListOf(feed) }
        val pop = DialogPopOutHoleBean().apply { listener = SnackBarHelper.getInstance().newUserPopListener }

        EnterRoomSnackBar.obtain(activity, container, data, 5, pop)!!.showLayout()
        (container.getChildAt(0) as EnterRoomSnackBar.SnackbarLayout).onAcceptClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WatchesList2Activity::class.java.name, started.component!!.className)
        SnackBarHelper.getInstance().setRoomId("r1")
        assertFalse(pop.listener.shouldShowGuide())
    }
}
