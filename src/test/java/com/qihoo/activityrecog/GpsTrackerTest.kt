package com.qihoo.activityrecog

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The last GPS fix comes back in the map system of mainland China there, unchanged elsewhere. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpsTrackerTest {

    private fun lastFixAt(lat: Double, lon: Double): Location {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon })
        return GpsTracker(app).lastLocation!!
    }

    @Test
    fun lastFixIsConvertedInsideMainlandChinaOnly() {
        val beijing = lastFixAt(39.9, 116.4)
        assertTrue(beijing.latitude - 39.9 in 0.0005..0.01)
        assertTrue(beijing.longitude - 116.4 in 0.0005..0.01)
        val paris = lastFixAt(48.85, 2.35)
        assertEquals(48.85, paris.latitude, 0.0)
        assertEquals(2.35, paris.longitude, 0.0)
    }
}
