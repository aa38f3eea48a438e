package com.bralefen.fansgroup

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.remind.RemindDialogFragment
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's fans-group sheet: one per room, per anchor; the group's reminder leads to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupDialogFragmentTest {

    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun shown(): FansGroupDialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.executePendingTransactions()
        return activity.supportFragmentManager.findFragmentByTag(FansGroupDialogFragment.TAG) as? FansGroupDialogFragment
    }

    @Test
    fun sameAnchorKeepsTheSheetAnotherAnchorReplacesIt() {
        FansGroupDialogFragment.show(activity, "a1")
        val first = shown()!!
        FansGroupDialogFragment.show(activity, "a1")
        assertSame(first, shown())
        FansGroupDialogFragment.show(activity, "a2")
        val second = shown()!!
        assertNotSame(first, second)
        assertEquals("a2", second.anchorId)
        FansGroupDialogFragment.dismiss(activity)
        assertNull(shown())
    }

    @Test
    fun reminderButtonOpensTheAnchorsSheet() {
        val remind = RemindDialogFragment.Remind(null, "Star", "Sign in today", "a9", 3, 1, 10)
        activity.supportFragmentManager.beginTransaction()
            .add(RemindDialogFragment.newInstance(remind), RemindDialogFragment.TAG).commitNow()
        val dialog = activity.supportFragmentManager.findFragmentByTag(RemindDialogFragment.TAG) as RemindDialogFragment
        dialog.requireView().findViewWithTag<View>(RemindDialogFragment.TAG_BUTTON).performClick()
        assertEquals("a9", shown()!!.anchorId)
        assertNull(activity.supportFragmentManager.findFragmentByTag(RemindDialogFragment.TAG))
    }
}
