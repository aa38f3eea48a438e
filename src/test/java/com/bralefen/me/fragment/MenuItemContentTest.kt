package com.bralefen.me.fragment

import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AdBannerBean
import com.bralefen.bean.CommonFunctionsBean
import com.bralefen.bean.CommonMenuBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The menu item of the anchor center lays the server's function entries out as a grid; a tap opens the entry's page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MenuItemContentTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aFunctionEntryOpensItsPage() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val functions = mutableStateOf<CommonFunctionsBean?>(
            CommonFunctionsBean(
                listOf(
                    CommonMenuBean(desc = "直播数据", url = "a.png", scheme = "https://h5.example/data"),
                    CommonMenuBean(desc = "主播学院", url = "b.png", scheme = "https://h5.example/school")
                ),
                AdBannerBean()
            )
        )
        val view = ComposeView(activity)
        view.setContent { LazyColumn { item { MenuItemContent(functions).MenuItem(this) } } }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.height > 0)

        // The first cell's icon: 10dp padding, then the 30dp icon.
        val d = activity.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 25 * d, 25 * d, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 25 * d, 25 * d, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.bralefen.dispatch.ActivityH5Inner", started.component!!.className)
        assertEquals("https://h5.example/data", started.getStringExtra("URL"))
    }
}
