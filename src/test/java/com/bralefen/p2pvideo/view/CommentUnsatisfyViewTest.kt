package com.bralefen.p2pvideo.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The 1v1 call's "unsatisfied" dialog reports the reason the user picked when it closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentUnsatisfyViewTest {

    @Test
    fun pickedReasonIsReportedOnSubmit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = CommentUnsatisfyView(activity)
        val reasons = mutableListOf<String?>()
        dialog.callBack = object : CommentUnsatisfyView.DialogCallBack {
            override fun onReasonSelected(reason: String?) {
                reasons.add(reason)
            }
        }
        dialog.show()
        val group = dialog.findViewById<RadioGroup>(R.id.option_group)
        val option = RadioButton(activity).apply { id = 0x7e000001; text = "画面卡顿" }
        group.addView(option)
        val submit = dialog.findViewById<android.view.View>(R.id.submit_button)
        // Nothing can be submitted before a reason is picked.
        assertFalse(submit.isEnabled)

        group.check(option.id)
        assertTrue(submit.isEnabled)
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertEquals(listOf<String?>("画面卡顿"), reasons)
    }

    @Test
    fun closingWithoutPickReportsNoReason() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = CommentUnsatisfyView(activity)
        val reasons = mutableListOf<String?>()
        dialog.callBack = object : CommentUnsatisfyView.DialogCallBack {
            override fun onReasonSelected(reason: String?) {
                reasons.add(reason)
            }
        }
        dialog.show()
        dialog.findViewById<android.view.View>(R.id.close_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<String?>(null), reasons)
    }
}
