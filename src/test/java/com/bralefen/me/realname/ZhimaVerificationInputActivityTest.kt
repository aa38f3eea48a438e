package com.bralefen.me.realname

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.bralefen.views.TopBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The real-name page that the multi-person link opens for an unverified user: its name and ID
 * fields and submit button show below the title bar, and submitting asks for both fields first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZhimaVerificationInputActivityTest {

    @Test
    fun fieldsShowBelowTheTitleBarAndSubmitAsksForBoth() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ZhimaVerificationInputActivity::class.java)
        val activity = Robolectric.buildActivity(ZhimaVerificationInputActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.findViewById<View>(com.bralefen.R.id.b10).parent.parent as LinearLayout
        val bar = page.getChildAt(0) as TopBarView
        val name = page.getChildAt(1) as EditText
        val submit = page.getChildAt(3) as Button
        assertEquals("实名认证", bar.titleView.text.toString())
        assertEquals((48 * activity.resources.displayMetrics.density).toInt(), bar.height)
        val shown = android.graphics.Rect()
        assertTrue(submit.getGlobalVisibleRect(shown))

        name.setText("张三")
        submit.performClick()
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast())
        (page.getChildAt(2) as EditText).setText("110101199001011234")
        submit.performClick()
        assertEquals("实名认证服务暂不可用", ShadowToast.getTextOfLatestToast())
    }
}
