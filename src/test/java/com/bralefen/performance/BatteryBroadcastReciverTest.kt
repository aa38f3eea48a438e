package com.bralefen.performance

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The battery receiver tells its listener about a low, hot battery once registered. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryBroadcastReciverTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun lowHotBatteryReachesTheListener() {
        val calls = mutableListOf<String>()
        val receiver = BatteryBroadcastReciver(app)
        receiver.register(object : BatteryBroadcastReciverListener {
            override fun onOverheatChanged(isOverHeat: Boolean) { calls.add("overheat=$isOverHeat") }
            override fun onTemperatureHigh(temperature: Int) { calls.add("hot=$temperature") }
            override fun onLowChanged(isLowBattery: Boolean) { calls.add("low=$isLowBattery") }
            override fun getThreshold(): Int = 450
        })
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 470)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        receiver.unregister()
        assertEquals(listOf("low=true", "overheat=false", "hot=470"), calls)
        assertEquals(47f, BatteryBroadcastReciver.getBatteryTemperature(), 0.01f)
    }
}
