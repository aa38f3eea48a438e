package com.bralefen.base.rn.calculator

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.base.permission.PermissionManager
import com.bralefen.base.permission.dialog.RejectPermissionDialog
import com.bralefen.finish.NewLiveFinishActivity
import com.facebook.react.bridge.Promise
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A React Native page asks for the location; a refusal is answered and explained on the page in front. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNRequestPermissionTest {

    @Test
    fun refusedLocationIsAnsweredAndExplained() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(NewLiveFinishActivity::class.java).setup().get()
        val answers = mutableListOf<Any?>()
        // Records each answer: a resolved value, or "rejected <code>".
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
            answers.add(if (method.name == "resolve") args[0] else "rejected ${args[0]}")
            null
        } as Promise

        RNRequestPermission().callMethod("requestPermission", """{"permission":"location"}""", promise)
        val asker = activity.supportFragmentManager.findFragmentByTag("bralefen_permission_request")
            as PermissionManager.RequestFragment
        asker.onRequestPermissionsResult(
            1, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, answers.size)
        assertTrue(answers[0].toString().contains("\"success\":false"))
        val dialog = ShadowDialog.getLatestDialog() as RejectPermissionDialog
        assertEquals("无法开启定位", dialog.titleView.text.toString())
        assertEquals("请开启改手机定位权限", dialog.contentView.text.toString())
        dialog.confirmButton.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)

        // A permission the bridge does not know is rejected at once.
        RNRequestPermission().callMethod("requestPermission", """{"permission":"camera"}""", promise)
        assertEquals("rejected -1", answers[1])
    }
}
