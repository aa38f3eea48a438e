package com.bralefen.service

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationClickTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun onTop(activity: String) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, activity) }))
    }

    private fun tap(type: String, target: String) = Intent().putExtra("type", type)
        .putExtra("intent", Intent().setClassName(app.packageName, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    @Before
    fun idle() = onTop("com.bralefen.main.MainActivity")

    @Test
    fun tapOpensTheAppsActivity() {
        NotificationClick().onReceive(app, tap("0", "com.bralefen.main.MainActivity"))
        assertEquals("com.bralefen.main.MainActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun goingLiveIsRefusedWhileWatching() {
        onTop("com.bralefen.detail.ActivityPlay")
        NotificationClick().onReceive(app, tap("2", "com.bralefen.main.MainActivity"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("结束观看才能开始直播", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapOpensTheActivityWhenNoTaskIsRunning() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(emptyList())
        NotificationClick().onReceive(app, tap("0", "com.bralefen.main.MainActivity"))
        assertEquals("com.bralefen.main.MainActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }
}
