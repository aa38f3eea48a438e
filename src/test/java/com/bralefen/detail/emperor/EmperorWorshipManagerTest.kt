package com.bralefen.detail.emperor

import android.app.Application
import android.view.View
import com.bralefen.bean.AuchorBean
import com.engine.utils.JSONUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmperorWorshipManagerTest {

    private fun emperor(uid: String) = AuchorBean().apply { this.uid = uid }

    @Test
    fun bannerHidesAfterItsShowTimeAndWhenItsEmperorLeaves() {
        val view = EmperorWorshipView(RuntimeEnvironment.getApplication())
        val manager = EmperorWorshipManager(view)

        manager.show(EmperorWorshipData("hail", emperor("7"), 3, null))
        assertEquals(View.VISIBLE, view.visibility)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, view.visibility)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.GONE, view.visibility)

        manager.show(EmperorWorshipData("hail", emperor("7"), 0, null))
        manager.remove("8")
        assertEquals(View.VISIBLE, view.visibility)
        manager.remove("7")
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun syncValueGivesTheTextOfEachUser() {
        val data = JSONUtils.fromJson(EmperorWorshipSyncData::class.java, """{"7":"kneel","8":"bow"}""")
        assertEquals("bow", data?.get("8"))
    }
}
