package com.bralefen.comm.im

import android.app.Application
import com.bralefen.comm.common.FeatureSwitch
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** With the diagnostics switch on, a login on the app's connection is traced without the raw ids. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongLinkDiagnosticsTest {

    @Test
    fun loginIsTracedOnTheConnectionsInstance() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(FeatureSwitch.PREFS, 0).edit()
            .putBoolean(FeatureSwitch.KEY_LONG_LINK_DIAGNOSTICS, true).commit()
        LongLinkDiagnostics.recordLogin("login", ClientConnection(app), "9 x", "device-1", 3)
        val file = File(app.cacheDir, "im.log")
        Logger.flush(file.path)
        val line = file.readLines().last { it.contains("event=login") }
        assertTrue(line, line.contains("uid=9_x appId=3"))
        assertTrue(line, line.contains("instance=") && !line.contains("instance=none"))
        assertTrue(line, line.contains("deviceState=present") && !line.contains("device-1"))
    }
}
