package com.bralefen.main.exploretag.topic

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The topic page opens on its topic: a two-column list of the topic's posts; back closes it. */
@RunWith(RobolectricTestRunner::class)
class HjSelectedTopicActivityTest {

    @Test
    fun startOpensTheTopicsTwoColumnListAndBackCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjSelectedTopicActivity.start(host, "旅行")
        val started = shadowOf(host).nextStartedActivity
        assertEquals(HjSelectedTopicActivity::class.java.name, started.component!!.className)

        val controller = Robolectric.buildActivity(HjSelectedTopicActivity::class.java, started).setup()
        val page = controller.get().supportFragmentManager
            .findFragmentById(R.id.topic_fragment_container) as HjSelectedTopicFragment
        assertEquals("旅行", page.arguments!!.getString("topic"))
        val list = page.listWrapper!!.getRecyclerView()
        assertSame(page.adapter, list.adapter)
        assertEquals(2, (list.layoutManager as StaggeredGridLayoutManager).spanCount)

        controller.get().findViewById<View>(R.id.iv_back).performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
