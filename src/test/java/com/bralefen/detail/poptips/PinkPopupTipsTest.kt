package com.bralefen.detail.poptips

import android.app.Activity
import android.view.View
import com.bralefen.comm.im.util.TimeUtil
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PinkPopupTipsTest {

    @Test
    fun tipInflatesItsPopupAndCountsShowsPerDay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tips = object : PinkPopupTips(View(activity)) {
            override fun showTips() {}
        }
        assertNotNull(tips.textView)
        assertNotNull(tips.popupWindow)

        tips.addTipCount("pink", true)
        tips.addTipCount("pink", true)
        val key = UserUtilsLite.getUserId() + "pink" + TimeUtil.getTodayDate()
        assertEquals(2, PreferenceManagerLite.getIntPref(key, 0))
    }
}
