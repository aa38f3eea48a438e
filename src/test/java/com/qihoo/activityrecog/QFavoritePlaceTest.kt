package com.qihoo.activityrecog

import android.app.Application
import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A favourite place is named by its stored address: the address line, else its description. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QFavoritePlaceTest {

    private fun place(addressJson: String) =
        QUserPlace(1, 80, 1_000L, Location("network"), addressJson, "", "")

    @Test
    fun nameComesFromTheStoredAddress() {
        assertEquals("1 Main St", QFavoritePlace(place("""{"address":"1 Main St","desc":"Park"}""")).name)
        assertEquals("Park", QFavoritePlace(place("""{"address":"","desc":"Park"}""")).name)
        assertEquals("", QFavoritePlace(place("")).name)
    }
}
