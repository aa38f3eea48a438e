package com.bralefen.screenrecorder

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.routes.`ARouter$$Group$$activity`
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The route /activity/select_tag lists the hot video tags and hands the tapped one back as the labels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectVideoTagActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Other").mkdirs()
            File(data, "Other/MODULE_CONFIG.json").writeText(
                """{"errno":0,"errmsg":"","data":{"tags_hot_video":{"value":"{\"tags\":[\"旅行\",\"美食\"]}"}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun views(group: ViewGroup): List<View> =
        (0 until group.childCount).map { group.getChildAt(it) }.flatMap { if (it is ViewGroup) views(it) + it else listOf(it) }

    @Test
    fun theRoutePageHandsThePickedTagBack() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val routes = HashMap<String, RouteMeta>()
        `ARouter$$Group$$activity`().loadInto(routes)
        @Suppress("UNCHECKED_CAST")
        val page = routes["/activity/select_tag"]!!.destination as Class<Activity>
        val controller = Robolectric.buildActivity(page, Intent(RuntimeEnvironment.getApplication(), page)).setup()
        val activity = controller.get()
        var tag: TextView? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            tag = views(activity.window.decorView as ViewGroup).filterIsInstance<TextView>().firstOrNull { it.text == "#美食" }
            if (tag != null) break
            Thread.sleep(25)
        }
        tag!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf("美食"), shadowOf(activity).resultIntent.getStringArrayListExtra("labels"))
        controller.pause().stop().destroy()
    }
}
