package com.bralefen.personparty.activity

import android.app.Application
import android.os.Looper
import android.view.View
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestViews
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The create screen lists Personal/PREPARE_INFO's types; its start opens the room of Personal/START_LIVE with its create info and the chosen type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalPartyCreateActivityTest {

    @Test
    fun theStartOpensThePartyRoom() {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            fun shown(text: String) = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            idleUntil { shown("唱歌").isNotEmpty() }
            shown("开始派对")[0].performClick()
            var started: android.content.Intent? = null
            idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
            assertEquals(WatchesList2Activity::class.java.name, started!!.component!!.className)
            assertEquals("p1", started!!.getParcelableExtra<PersonalPartyCreateInfo>(PersonPartyManager.personalInfoKey)!!.info.room_id)
        } finally {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aChosenTypeReachesTheStartAfterABackground() {
        val posted = startAfterABackground { tap -> tap("聊天", null) }
        assertTrue(posted.toString(), posted.containsAll(listOf("type=chat", "background_id=b2")))
    }

    /** The mode dialog's rows show; a mode and topic confirmed there stay after a background is chosen. */
    @Test
    fun aChosenModeReachesTheStartAfterABackground() {
        val posted = startAfterABackground { tap ->
            tap("选择模式", null)
            tap("聊天", ShadowDialog.getLatestDialog())
            tap("确定", ShadowDialog.getLatestDialog())
        }
        assertTrue(posted.toString(), posted.containsAll(listOf("type=chat", "topic=深夜电台", "background_id=b2")))
    }

    private fun startAfterABackground(choose: ((String, android.app.Dialog?) -> Unit) -> Unit): List<String> {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val activity = Robolectric.buildActivity(PersonalPartyCreateActivity::class.java).setup().get()
            fun tap(text: String, dialog: android.app.Dialog?) {
                var found: View? = null
                idleUntil { TestViews.findText((dialog?.window ?: activity.window).decorView, text).also { found = it } != null }
                var view = found!!
                while (!view.isClickable) view = view.parent as View
                view.performClick()
            }
            choose(::tap)
            tap("选择背景", null)
            tap("海边", ShadowDialog.getLatestDialog())
            ShadowDialog.getLatestDialog().findViewById<View>(com.bralefen.R.id.prepare_bg_confirm).performClick()
            tap("开始派对", null)
            fun start() = backend.requests().firstOrNull { it.path == "/Personal/START_LIVE" }
            idleUntil { start() != null }
            return java.net.URLDecoder.decode(start()!!.body, "UTF-8").split("&")
        } finally {
            TestBackend.stop(backend)
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
