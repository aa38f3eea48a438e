package com.bralefen.user.dialog

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.me.UserBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.FocusItem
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The follow dialog of one user: name and counts on top, the fans and followed lists paged below. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogFansFocusContainerFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/FANS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":[{"uid":5,"nickname":"Bo"},{"uid":5,"nickname":"Bo"},{"uid":6,"nickname":"Di"}]}}""")
            File(data, "Login/FOLLOWINGS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":[{"uid":7,"nickname":"Cy","focusedByMe":true}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun names(list: ListView) =
        (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? FocusItem)?.user?.nickname }

    private fun open(type: Int): DialogFansFocusContainerFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val user = UserBean().apply {
            setUid(42)
            setNickname("Ann")
            setFocusNum(3)
            setFansNum(7)
        }
        val dialog = DialogFansFocusContainerFragment.newInstance(type, user)
        dialog.show(activity.supportFragmentManager, "follow")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun fansPageShowsTheUserAndHisFansOnce() {
        val dialog = open(1)
        val root = dialog.view!!
        assertEquals("Ann", root.findViewById<TextView>(R.id.dialog_notoce_userinfo_username_tv).text.toString())
        assertEquals("3", root.findViewById<TextView>(R.id.tv_focus_num_tv).text.toString())
        assertEquals("7", root.findViewById<TextView>(R.id.tv_fans_num_tv).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.alert_dialog_viewpager_top2).visibility)

        val fans = dialog.childFragmentManager.fragments.filterIsInstance<DialogFansFragment>().single()
        waitFor { fans.listView != null && names(fans.listView).isNotEmpty() }
        assertEquals(listOf("Bo", "Di"), names(fans.listView))
        val ask = backend.requests().last { it.path == "/USER/FANS" }
        assertTrue(ask.query.split("&").containsAll(listOf("uid=42", "offset=0")))
    }

    @Test
    fun focusCountTurnsToTheFollowedList() {
        val dialog = open(1)
        val root = dialog.view!!
        root.findViewById<View>(R.id.tv_focus_num_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.alert_dialog_viewpager_top1).visibility)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.alert_dialog_viewpager_top2).visibility)

        val focus = dialog.childFragmentManager.fragments.filterIsInstance<DialogFocusFragment>().single()
        waitFor { focus.listView != null && names(focus.listView).isNotEmpty() }
        assertEquals(listOf("Cy"), names(focus.listView))
        assertTrue(backend.requests().last { it.path == "/Login/FOLLOWINGS" }.body.contains("uid=42"))

        root.findViewById<View>(R.id.dialog_notoce_userinfo_close_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }
}
