package com.bralefen.byteeffect

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManagerLite
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cloud control's byte-effect switch ("enable" 1 or not) is kept as the effect setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ByteEffectConfigTest {

    @Test
    fun controlSwitchIsKept() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        ByteEffectConfig.setControl("""{"enable":0}""")
        assertFalse(PreferenceManagerLite.getBooleanPref(ByteEffectConfig.BYTEEFFECT_ENABLE, true))
        ByteEffectConfig.setControl("""{"enable":1}""")
        assertTrue(PreferenceManagerLite.getBooleanPref(ByteEffectConfig.BYTEEFFECT_ENABLE, false))
    }
}
