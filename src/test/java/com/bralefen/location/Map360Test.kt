package com.bralefen.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norbelix.mobile.lbs.location.QHLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** With location permission, a started locator hands the network fix to its listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Map360Test {

    @Test
    fun networkFixReachesTheListener() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(!Map360.isLocationPermissionGranted())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(Map360.isLocationPermissionGranted())

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        var received: QHLocation? = null
        val map = Map360(app)
        map.setLocationListener(object : Map360.Map360LocationListener {
            override fun onLocationError(errorCode: Int) {}
            override fun onLocationChanged(location: QHLocation?) { received = location }
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        })
        map.startLocation()
        shadowOf(lm).simulateLocation(android.location.Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis()
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(received)
        assertEquals(31.2, received!!.latitude, 1e-9)
        assertEquals(121.5, received!!.longitude, 1e-9)
        map.stopLocation()
    }
}
