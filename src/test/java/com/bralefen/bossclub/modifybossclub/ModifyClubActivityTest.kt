package com.bralefen.bossclub.modifybossclub

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The club title's rename page refuses an empty name with a message and stays open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModifyClubActivityTest {

    @Test
    fun emptyNameIsRefusedWithAMessage() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val intent = Intent(ApplicationProvider.getApplicationContext(), ModifyClubActivity::class.java)
            .putExtra("roomId", "5").putExtra("name", "  ")
        val controller = Robolectric.buildActivity(ModifyClubActivity::class.java, intent).setup()
        val root = controller.get().findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as LinearLayout
        (root.getChildAt(root.childCount - 1) as Button).performClick()
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }
}
