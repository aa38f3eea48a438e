package com.bralefen.main.message

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cloud-controlled private-chat settings: kept across updates, a broken value changes nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatSettingManagerTest {

    @Test
    fun settingHoldsUntilAValidUpdate() {
        ChatSettingManager.updateControl("""{"online_show":1,"online_status_freq":30}""")
        assertTrue(ChatSettingManager.isOnlineShow())
        assertEquals(30L, ChatSettingManager.onlineStatusFreq)

        ChatSettingManager.updateControl("not json")
        assertTrue(ChatSettingManager.isOnlineShow())

        ChatSettingManager.updateControl("""{"online_show":0}""")
        assertFalse(ChatSettingManager.isOnlineShow())
        assertEquals(60L, ChatSettingManager.onlineStatusFreq)
    }
}
