package com.bralefen.personparty.activity

import android.app.Application
import android.os.Looper
import android.view.View
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.standin.TestBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The create screen lists Personal/PREPARE_INFO's types; its start opens the room of Personal/START_LIVE with its create info. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalPartyCreateActivityTest {

    @Test
    fun theStartOpensThePartyRoom() {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            fun shown(text: String) = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            repeat(500) {
                if (shown("唱歌").isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            shown("开始派对")[0].performClick()
            var started = shadowOf(activity).nextStartedActivity
            repeat(500) {
                if (started == null) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                    started = shadowOf(activity).nextStartedActivity
                }
            }
            assertEquals(WatchesList2Activity::class.java.name, started.component!!.className)
            assertEquals("p1", started.getParcelableExtra<PersonalPartyCreateInfo>(PersonPartyManager.personalInfoKey)!!.info.room_id)
        } finally {
            TestBackend.stop(backend)
        }
    }
}
