package com.bralefen.home.channels.city

import android.app.Activity
import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import com.bralefen.home.R
import com.bralefen.main.exploretag.nearby.AllCityActivity
import com.bralefen.main.exploretag.nearby.CityIconManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The city channel's bar: it shows the bound city, and a tap opens the city list with it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CityBarViewHolderTest {

    @Test
    fun tapOpensTheCityListOnlyOnceACityIsBound() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LayoutInflater.from(host).inflate(R.layout.item_city_bar, null)
        val holder = CityBarViewHolder(view)

        view.findViewById<android.view.View>(R.id.location_layout).performClick()
        assertNull(shadowOf(host).nextStartedActivity)

        holder.bindCity(CityIconManager.CityIconBean().apply { title = "杭州"; name = "hangzhou" })
        assertEquals("杭州", view.findViewById<TextView>(R.id.location_name).text.toString())
        view.findViewById<android.view.View>(R.id.location_layout).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AllCityActivity::class.java.name, started.component!!.className)
        val city = started.getParcelableExtra<CityIconManager.CityIconBean>("selectedCity")!!
        assertEquals("hangzhou", city.name)
        assertEquals("杭州", started.getStringExtra("homebar_cicyTitle"))
    }
}
