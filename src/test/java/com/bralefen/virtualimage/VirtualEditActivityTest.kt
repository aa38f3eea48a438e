package com.bralefen.virtualimage

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.manager.PreferenceManager
import com.bralefen.profile.me.MeFragmentNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With the virtual image switched on, the me tab shows its row, which opens the image editor page. */
@RunWith(RobolectricTestRunner::class)
class VirtualEditActivityTest {

    @Test
    fun virtualImageRowOpensTheEditorPageAndBackClosesIt() {
        PreferenceManager.putBoolean("virtual_image_enabled", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        val row = (main.getCurrentFragment() as MeFragmentNew).requireView().findViewById<View>(R.id.my_virual_image)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        val page = Robolectric.buildActivity(VirtualEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("我的虚拟形象", page.findViewById<TextView>(R.id.b10).text.toString())
        page.findViewById<View>(R.id.d10).performClick()
        assertTrue(page.isFinishing)
    }
}
