package com.bralefen.bean

import android.app.Application
import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hot list's icon row keeps its icons {icon, url, name} and style through JSON and parcel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionFeedHotTest {

    @Test
    fun iconsAndStyleSurviveJsonAndParcel() {
        val feed = ActionFeedHot.fromJSON(
            JSONObject(
                """{"feed":{"title":"t","style":2,"icons":[""" +
                    """{"icon":"https://img/a.png","url":"bralefen://a","name":"A"},{"icon":"i2","url":"u2","name":"B"}]}}"""
            )
        )
        assertEquals(2, feed.style)
        assertEquals(listOf("A", "B"), feed.icons.map { it.name })

        val parcel = Parcel.obtain()
        feed.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = ActionFeedHot.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(2, back.style)
        assertEquals("bralefen://a", back.icons[0].url)
        assertEquals("i2", back.icons[1].icon)
    }
}
