package com.bralefen.main

import android.os.Looper
import com.bralefen.R
import com.bralefen.account.AccountManager
import com.bralefen.main.home.ToLivingActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's go-live tab: the first time it shows the tip (ToLivingActivity), whose close opens the go-live panel. */
@RunWith(RobolectricTestRunner::class)
class MainActivityGoLiveTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** AccountManager keeps the application of the test that first asked for it. */
    @Before
    @After
    fun forgetAccountManager() {
        AccountManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun firstGoLiveShowsTheTipThenThePanel() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.main_tab_live).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(ToLivingActivity::class.java.name, started.intent.component!!.className)

        val tip = Robolectric.buildActivity(ToLivingActivity::class.java, started.intent).setup().get()
        (tip.findViewById<android.view.View>(R.id.to_living_iv).parent as android.view.View).performClick()
        shadowOf(main).receiveResult(started.intent, shadowOf(tip).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.getCurrentFragment() is PrepareMainFragment)

        // Seen once, the tip is not shown again.
        main.switchToTab(MainActivity.TAB_HOME)
        main.findViewById<android.view.View>(R.id.main_tab_live).performClick()
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
        assertTrue(main.getCurrentFragment() is PrepareMainFragment)
    }
}
