package com.bralefen.feeds

import android.app.Activity
import android.text.style.ClickableSpan
import android.widget.TextView
import com.bralefen.main.exploretag.topic.HjSelectedTopicActivity
import com.bralefen.main.initHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A tapped #topic# of a dynamic's text (the span listener of InjectHelper, joined as MainActivity does) opens the topic's page with the topic. */
@RunWith(RobolectricTestRunner::class)
class OnClickSpanImplTest {

    @Test
    fun aTappedTopicOpensItsPage() {
        initHelper() // as MainActivity joins the span listener
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val text = AtPersonClickable.processAtPersonAndTagClickable("去看海 #旅行#", emptyList(), emptyList(), 0, InjectHelper.tagClickListener())
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(TextView(host))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(HjSelectedTopicActivity::class.java.name, intent.component!!.className)
        assertEquals("旅行", intent.getStringExtra("key_topic"))
    }
}
