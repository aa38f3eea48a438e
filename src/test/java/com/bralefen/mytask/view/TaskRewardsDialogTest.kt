package com.bralefen.mytask.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.mytask.bean.TaskRewardBean
import com.engine.utils.JSONUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The dialog of a claimed task reward, from the claim's answer: one row per received item, the
 * single confirm button when there is nothing to use, and it closes by itself after toast_duration
 * seconds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskRewardsDialogTest {

    @Test
    fun showsEveryItemAndClosesAfterItsDuration() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bean = JSONUtils.fromJson(TaskRewardBean::class.java,
            """{"award_desc":"done","dialog":{"title":"Got it","cancel_txt":"OK","toast_duration":2,
               "content":{"item_list":[{"title":"Rose","num":3},{"title":"Star","num":1}]}}}""")!!
        val dialog = TaskRewardsDialog(activity)
        dialog.show()
        dialog.showRewards(bean, "daily", false)

        val rows = dialog.findViewById<LinearLayout>(R.id.bpc)
        assertEquals(2, rows.childCount)
        assertEquals("Got it", dialog.findViewById<TextView>(R.id.ein).text.toString())
        assertEquals("Rose x3", (rows.getChildAt(0) as GetRewardMultiView).titleText())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.c4k).visibility)
        assertEquals("OK", dialog.findViewById<TextView>(R.id.bhp).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun useOpensTheAwardPageOnceAndClosesTheHost() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bean = JSONUtils.fromJson(TaskRewardBean::class.java,
            """{"dialog":{"title":"Got it","cancel_txt":"Later","use_award_uri":"https://h5.example/use","use_award_text":"Use",
               "content":{"item_list":[{"title":"Rose","num":3}]}}}""")!!
        val dialog = TaskRewardsDialog(activity)
        dialog.show()
        dialog.showRewards(bean, "daily", false)

        dialog.findViewById<View>(R.id.blm).performClick()
        dialog.findViewById<View>(R.id.blm).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(app.nextStartedActivity != null)
        assertTrue(app.nextStartedActivity == null)
        assertTrue(activity.isFinishing)
    }

    private fun GetRewardMultiView.titleText(): String {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TextView) return child.text.toString()
        }
        return ""
    }
}
