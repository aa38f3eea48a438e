package com.bralefen.main.exploretag.nearby

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A located city picks its option, or falls back to the overseas or Hong Kong/Macau/Taiwan one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CityIconManagerTest {

    @Test
    fun cityWithoutItsOwnOptionFallsBackByRegion() {
        val manager = CityIconManager()
        manager.setCityIcons(
            listOf(
                CityIconManager.CityIconBean("北京", "beijing", "i1"),
                CityIconManager.CityIconBean("海外", "overseas", "i2"),
                CityIconManager.CityIconBean("港澳台", "hmt", "i3"),
            )
        )

        assertEquals("beijing", manager.findCityIcon("北京市").name)
        assertEquals("hmt", manager.findCityIcon("香港特别行政区").name)
        assertEquals("overseas", manager.findCityIcon("Tokyo").name)
        assertNull(manager.findCityIcon("深圳市"))
    }
}
