package com.dalvalor.view

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalvalor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The editor's effect panel: its strip of thumbnails, the confirmed seek, and the time effect tab. */
@RunWith(RobolectricTestRunner::class)
class ToffeeEffectWidgetTest {

    @Test
    fun confirmSendsTheSeekAndTheTimeTabSelectsItsEffect() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val widget = ToffeeEffectWidget(context, null)
        val heard = mutableListOf<String>()
        widget.setListener(object : ToffeeEffectWidget.ToffeeEffectActionListener {
            override fun onEffectStarted(effect: ToffeeEffectWidget.ToffeeEffect) = true
            override fun onEffectStopped(effect: ToffeeEffectWidget.ToffeeEffect) = true
            override fun onTimeEffectSelected(effect: ToffeeEffectWidget.ToffeeEffect, selected: Boolean): Boolean {
                heard += "${effect.name} $selected"
                return true
            }
            override fun onReset() {}
            override fun onPanelClosed() {}
            override fun onSeekConfirmed(seek: Int) { heard += "seek $seek" }
            override fun onModeSwitching() { heard += "switch" }
        })
        // A clip whose frames cannot be read still gives the strip its 16 (blank) thumbnails.
        widget.loadThumbnails(arrayListOf("/no/such/clip.mp4"), 10_000)
        val strip = widget.findViewById<RelativeLayout>(R.id.toffee_effect_thumbs)
        val until = System.currentTimeMillis() + 10_000
        while (strip.childCount < 16 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(16, strip.childCount)

        widget.setSeekBarProgress(4_000, false)
        widget.findViewById<View>(R.id.toffee_effect_confirm).performClick()
        widget.findViewById<View>(R.id.toffee_time_tab).performClick()
        assertEquals("点击下方使用或取消", widget.findViewById<TextView>(R.id.toffee_effect_tip).text.toString())
        assertEquals(View.INVISIBLE, widget.findViewById<View>(R.id.toffee_effect_confirm).visibility)

        widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        widget.layout(0, 0, 1080, widget.measuredHeight)
        val item = widget.findViewById<RecyclerView>(R.id.toffee_effect_list).getChildAt(0)
        item.performClick()
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.toffee_effect_item_check).visibility)
        item.performClick()
        assertEquals(listOf("switch", "seek 4000", "switch", "时光逆转 true", "时光逆转 false"), heard)
    }

    @Test
    fun aThumbnailRunThatGivesNoThumbnailLeavesTheStripEmpty() {
        val widget = ToffeeEffectWidget(ApplicationProvider.getApplicationContext<Application>(), null)
        widget.loadThumbnails(arrayListOf(), 10_000)
        val until = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(0, widget.findViewById<RelativeLayout>(R.id.toffee_effect_thumbs).childCount)
    }
}
