package com.bralefen.main.exploretag.nearby

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.manager.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The city list shows the hot cities apart from the others; a picked city is kept and the list closes. */
@RunWith(RobolectricTestRunner::class)
class AllCityActivityTest {
    private val before = CityIconManager.getInstance().cityIcons

    @After
    fun restore() = CityIconManager.getInstance().setCityIcons(before)

    @Test
    fun pickingACityKeepsItAndCloses() {
        CityIconManager.getInstance().setCityIcons(mutableListOf(
            CityIconManager.CityIconBean("大理", "dali", "", false),
            CityIconManager.CityIconBean("北京", "beijing", "", true)))
        val controller = Robolectric.buildActivity(AllCityActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        val texts = (0 until list.childCount).map {
            val v = list.getChildAt(it)
            (v as? TextView)?.text?.toString() ?: v.findViewById<TextView>(R.id.city_text).text.toString()
        }
        assertEquals(listOf("热门地区", "北京", "其他地区", "大理"), texts)

        list.getChildAt(3).performClick()

        assertTrue(PreferenceManager.getString("select_city_preference_key").contains("dali"))
        assertTrue(controller.get().isFinishing)
    }
}
