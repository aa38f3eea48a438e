package com.bralefen.vote

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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

/** The vote editor hands back the subject and the filled options, and wants two options at least. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VotePublishActivityTest {

    private fun views(group: ViewGroup): List<android.view.View> =
        (0 until group.childCount).map { group.getChildAt(it) }.flatMap { if (it is ViewGroup) views(it) + it else listOf(it) }

    @Test
    fun theVoteNeedsTwoOptionsAndComesBackWithThem() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VotePublishActivity::class.java)
            .putExtra("vote_subject", "去哪玩").putStringArrayListExtra("vote_tags", arrayListOf("海边"))
        val activity = Robolectric.buildActivity(VotePublishActivity::class.java, intent).setup().get()
        val all = views(activity.window.decorView as ViewGroup)
        val done = all.filterIsInstance<Button>().first { it.text == "完成" }
        done.performClick()
        assertFalse(activity.isFinishing)

        all.filterIsInstance<EditText>().first { it.text.isEmpty() }.setText("山里")
        done.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("去哪玩", result.getStringExtra("vote_subject"))
        assertEquals(listOf("海边", "山里"), result.getStringArrayListExtra("vote_tags"))
    }
}
