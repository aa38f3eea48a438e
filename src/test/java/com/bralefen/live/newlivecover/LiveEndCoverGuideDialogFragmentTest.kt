package com.bralefen.live.newlivecover

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cover advice after a live: it shows its tip, and its button opens the cover screen and closes the advice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveEndCoverGuideDialogFragmentTest {

    @Test
    fun optimiseOpensTheCoverScreen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LiveEndCoverGuideDialogFragment.newInstance("换个封面试试").show(host.supportFragmentManager, "guide")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = host.supportFragmentManager.findFragmentByTag("guide") as LiveEndCoverGuideDialogFragment
        val view = dialog.requireView()
        assertEquals("换个封面试试", view.findViewById<TextView>(R.id.tv_tips).text.toString())

        view.findViewById<TextView>(R.id.tv_optimize_cover).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("guide"))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(NewLiveCoverActivity::class.java.name, started.component!!.className)
        val cover = Robolectric.buildActivity(NewLiveCoverActivity::class.java, started).setup().get()
        val shown = (cover.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text
        assertEquals("直播结束页-封面优化提醒弹窗-封面优化按钮", shown.toString())
    }
}
