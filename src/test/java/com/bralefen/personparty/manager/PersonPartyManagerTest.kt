package com.bralefen.personparty.manager

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bralefen.personparty.activity.PersonalPartyCreateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A failed personal-party create: the message is shown, the create screen opens afresh and the failed screen closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonPartyManagerTest {

    @Test
    fun failedCreateReopensTheCreateScreen() {
        val failed = Robolectric.buildActivity(Activity::class.java).setup().get()
        PersonPartyManager.getInstance().handleCreateRoomFailed(failed, null, "建房失败")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("建房失败", ShadowToast.getTextOfLatestToast())
        assertTrue(failed.isFinishing)
        val started = shadowOf(failed).nextStartedActivity
        assertEquals(PersonalPartyCreateActivity::class.java.name, started.component!!.className)
    }
}
