package com.bralefen.feeds.title

import android.app.Application
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.DividerFeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A feed's section heading: the title, else the name, and no room for an empty divider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinearDividerTitleViewTest {

    @Test
    fun nameStandsInForAMissingTitle() {
        val view = LinearDividerTitleView(RuntimeEnvironment.getApplication())
        view.bind(DividerFeed().apply { title = ""; name = "Nearby" })
        assertEquals("Nearby", view.requireViewById<TextView>(R.id.divider_title).text.toString())
        assertEquals(View.VISIBLE, view.visibility)

        view.bind(DividerFeed().apply { title = ""; name = "" })
        assertEquals(View.GONE, view.visibility)
    }
}
