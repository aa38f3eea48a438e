package com.bralefen.snackbar.bar

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import com.bralefen.bean.event.SwitchAccountEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.PushPopWindowBean
import com.bralefen.snackbar.SnackBarBaseFragmentActivity
import com.bralefen.snackbar.SnackBarBean
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pop-window pushes reach the top activity one at a time, heavier first, never for the room being watched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SnackBarHelperTest {

    class Collector {
        val titles = mutableListOf<String>()

        @Subscribe
        fun onEvent(bean: SnackBarBean) {
            titles += (bean.snackbar[0] as PushPopWindowBean).title
        }
    }

    private val collector = Collector()

    @Before
    fun register() = EventBusManager.getInstance().eventBus.register(collector)

    @After
    fun unregister() {
        SnackBarHelper.getInstance().dismiss()
        EventBusManager.getInstance().eventBus.unregister(collector)
    }

    private fun pop(title: String, weight: Int, scheme: String = "") = PushPopWindowBean().also {
        it.title = title; it.weight = weight; it.scheme = scheme
    }

    @Test
    fun heavierFirstAndNoneForTheWatchedRoom() {
        val helper = SnackBarHelper.getInstance()
        helper.setRoomId("r1")
        helper.enqueue(pop("light", 1))
        helper.enqueue(pop("watched", 9, "bralefen://live?liveid=r1"))
        helper.enqueue(pop("heavy", 5))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("heavy", "light"), collector.titles)
    }

    @Test
    fun aPopWithNoSchemeIsShownOnTheTopActivity() {
        val controller = Robolectric.buildActivity(SnackBarBaseFragmentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContentView(FrameLayout(activity))
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(activity, SnackBarBaseFragmentActivity::class.java)
        }))
        try {
            activity.onEventMainThread(SnackBarBean().apply {
                snackbar = arrayListOf(PushPopWindowBean().also { it.title = "新朋友"; it.subTitle = "来打个招呼" })
            })
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isSnackBarShown)
        } finally {
            activity.onEventMainThread(SwitchAccountEvent())
            shadowOf(Looper.getMainLooper()).idle()
            controller.destroy()
        }
    }
}
