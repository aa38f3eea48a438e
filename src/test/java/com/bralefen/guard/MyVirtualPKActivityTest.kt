package com.bralefen.guard

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.profile.me.MeFragmentNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files

/** The me tab's virtual PK row opens the virtual PK page in a new task; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class MyVirtualPKActivityTest {

    @Test
    fun virtualPkRowOpensThePageAndBackClosesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_virual_pk).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val page = Robolectric.buildActivity(MyVirtualPKActivity::class.java, intent).setup().get()
        assertEquals("虚拟PK", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }

    /** The PK info's tabs become the page's pages; the arena tab lists the arena ranking. */
    @Test
    fun theTabsBecomePagesAndTheArenaListsItsRanking() {
        answer("VirtualPK/PK_INFO", """{"errno":0,"errmsg":"","data":{"tab":[{"tabName":"arena","tabType":"arena"},""" +
            """{"tabName":"rule","tabType":"h5","url":"https://127.0.0.1/rule"}]}}""")
        answer("VirtualPK/ARENA_RANK", """{"errno":0,"errmsg":"","data":{"list":[{"uid":"u1","nickname":"Rina","position":5,"score":"90"}],"more":false}}""")
        val controller = Robolectric.buildActivity(MyVirtualPKActivity::class.java).setup()
        val pager = (controller.get().window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout)
            .getChildAt(1) as ViewPager
        for (i in 0 until 200) {
            if (pager.adapter!!.count == 2 && findText(pager, "Rina")) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, pager.adapter!!.count)
        assertTrue(findText(pager, "Rina"))
        assertTrue(backend.requests().any { it.path == "/VirtualPK/ARENA_RANK" })
        controller.pause().stop().destroy()
    }

    private fun findText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }

    private fun answer(path: String, json: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
    }

    companion object {
        private lateinit var data: File
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }
}
