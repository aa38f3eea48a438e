package com.bralefen.main

import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.living.LivingActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.ScrollerRelativeLayout
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The go-live panel over the main screen: the ready button opens the panel (the tab bar goes), and the start button opens the living screen with the stream settings the server gave. */
@RunWith(RobolectricTestRunner::class)
class PrepareMainFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/PREPARE_UPLOAD.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"sn":"s1","sig":"g1","playKey":"p1","relayId":"r1","location":"北京","servers":["a"]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0)

    @After
    fun signOut() {
        prefs().edit().clear().commit()
    }

    @Test
    fun readyThenStartOpensTheLivingScreen() {
        prefs().edit().putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = PrepareMainFragment.newInstance()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        repeat(300) {
            if (fragment.liveInfo != null) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("s1", fragment.liveInfo!!.settings.sn)

        val view = fragment.requireView()
        view.findViewById<View>(R.id.btn_ready_living).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_tab_bar).visibility)
        // The panel's scroll ends as a drawn frame ends it.
        val scroller = view.findViewById<ScrollerRelativeLayout>(R.id.layout_scroller)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        repeat(3) { scroller.computeScroll() }

        view.findViewById<View>(R.id.btn_ready_living).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LivingActivity::class.java.name, started.component!!.className)
        assertEquals("r1", started.getStringExtra("RELAYID"))
        assertEquals("北京", started.getStringExtra("LOC"))
    }

    @Test
    fun sharingSwitchedOffStaysOffAfterTheScreenResumes() {
        prefs().edit().putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("login_type", "sina").commit()
        // AccountManager keeps the preferences of the application that first asked for it; this
        // test's application gets a fresh one, and the next test too.
        val instance = com.bralefen.account.AccountManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instance.set(null, null)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = controller.get()
            val fragment = PrepareMainFragment.newInstance()
            main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            repeat(300) {
                if (fragment.liveInfo != null) return@repeat
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val view = fragment.requireView()
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_weibo).visibility)
            view.findViewById<View>(R.id.layout_weibo).performClick()
            controller.pause().resume()

            view.findViewById<View>(R.id.btn_ready_living).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            repeat(3) { view.findViewById<ScrollerRelativeLayout>(R.id.layout_scroller).computeScroll() }
            view.findViewById<View>(R.id.btn_ready_living).performClick()
            assertFalse(shadowOf(main).nextStartedActivity.getBooleanExtra("IS_CAN_SHARE", true))
        } finally {
            instance.set(null, null)
        }
    }
}
