package com.bralefen.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.user.ActivityAboutUs
import com.bralefen.user.UserUtilsLite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The me page shows the signed-in user's name and counts, and its about entry opens the about screen. */
@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0)

    @After
    fun signOut() {
        prefs().edit().clear().commit()
    }

    @Test
    fun showsTheUserAndOpensAbout() {
        prefs().edit().putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1")
            .putString(UserUtilsLite.KEY_NICKNAME, "Ann").commit()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MeFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()
        assertEquals("Ann", view.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_login_btn).visibility)
        assertEquals("0", view.findViewById<TextView>(R.id.tv_fans_num).text.toString())

        view.findViewById<View>(R.id.layout_about).performClick()
        assertEquals(ActivityAboutUs::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
