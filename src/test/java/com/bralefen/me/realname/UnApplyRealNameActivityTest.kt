package com.bralefen.me.realname

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The real-name request: it may be skipped unless the caller says "no_skip". */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnApplyRealNameActivityTest {

    private fun skipButton(activity: UnApplyRealNameActivity): Button {
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        return root.getChildAt(root.childCount - 1) as Button
    }

    @Test
    fun skipClosesTheScreenUnlessTheCallerForbidsIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UnApplyRealNameActivity::class.java)
            .putExtra("from", 1)
        val activity = Robolectric.buildActivity(UnApplyRealNameActivity::class.java, intent).setup().get()
        assertEquals(1, activity.from)
        skipButton(activity).performClick()
        assertTrue(activity.isFinishing)

        val strict = Robolectric.buildActivity(
            UnApplyRealNameActivity::class.java, Intent(intent).putExtra("no_skip", true)
        ).setup().get()
        assertEquals(View.GONE, skipButton(strict).visibility)
    }
}
