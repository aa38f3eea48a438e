package com.bralefen.detail.watch.dynamic

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.main.initHelper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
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
import org.robolectric.shadows.ShadowToast

/** The dynamic page's share button opens the share menu with its targets; a target hands the share to its SDK. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DynamicShareMenuTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":3,"author":{"uid":"1001","nickname":"小明"},""" +
                    """"feed":{"relateid":"D5","title":"春天","image":"https://img.example/p.jpg"}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun shareButtonListsTargetsAndSharesThroughTheSdk() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "2002").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        initHelper()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val watch = DynamicWatch("D5", 3, "1001", "小明", "小明", null, null, emptyList(), null, "春天", 0L, null, "")
        val fragment = NewDynamicDetailFragment.newInstance(watch, 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor { fragment.viewModel.feed.value != null }

        fragment.requireView().findViewById<View>(R.id.Cu).performClick()
        var popup: PopupWindow? = null
        waitFor {
            popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            popup?.isShowing == true
        }
        val menu = popup!!.contentView
        assertEquals("分享图片到", menu.findViewById<TextView>(R.id.GU).text.toString())
        assertTrue(texts(menu).containsAll(listOf("朋友圈", "微信", "QQ", "QQ空间")))
        assertTrue(backend.requests().any { it.path == "/CAN_SHARE_URL" && it.query!!.contains("resource_id=D5") })

        val qq = menu.findViewById<ViewGroup>(R.id.IU)
        fun find(v: View): View? = if (v is ViewGroup) {
            (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { texts(it) == listOf("QQ") } ?: (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        } else null
        find(qq)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast())
        assertTrue(!popup!!.isShowing)
    }
}
