package com.bralefen.base.rn.calculator

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicpublish.ChooseVideoAndPictureActivity
import com.bralefen.main.back.BackEvent
import com.bralefen.manager.EventBusManager
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A React Native page's "back" action tells its uuid and closes the video and picture chooser in front. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNActionCompleteTest {

    class Backs {
        val uuids = mutableListOf<String>()

        @Subscribe
        fun onEvent(event: BackEvent) {
            uuids.add(event.uuld)
        }
    }

    @Test
    fun backClosesTheChooser() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val backs = Backs()
        EventBusManager.getInstance().eventBus.register(backs)
        try {
            val chooser = Robolectric.buildActivity(ChooseVideoAndPictureActivity::class.java).setup().get()
            RNActionComplete().callMethod("actionComplete", """{"action":"back","uuid":"u7"}""", null)
            assertEquals(listOf("u7"), backs.uuids)
            assertTrue(chooser.isFinishing)
        } finally {
            EventBusManager.getInstance().eventBus.unregister(backs)
        }
    }
}
