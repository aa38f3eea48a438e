package com.bralefen.detail.gift

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.live.layout.bean.ContentBean
import com.bralefen.live.layout.bean.ContentsBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party room's receiver row of the old gift panel: a picked anchor, or all of them, become the gift's receivers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftProomAuchorListViewTest {
    private var shown: GiftView? = null
    private val heard = mutableListOf<String>()

    @After
    fun close() {
        shown?.destroy()
        HostSpecifiedGiftListFilter.setGiftViewRef(null)
    }

    private fun seat(uid: String, name: String) = ContentsBean().apply {
        content = ContentBean().apply { author = AuchorBean().apply { this.uid = uid; nickname = name } }
    }

    private fun panel(): GiftView {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GiftView(activity)
        shown = view
        activity.setContentView(view)
        view.setAuchorSelectCallback(object : GiftView.AuchorSelectCallback {
            override fun onAuchorSelected(bean: AuchorBean) { heard += "selected ${bean.uid}" }
            override fun onAuchorUnselected(bean: AuchorBean?) { heard += "unselected" }
            override fun onAuchorQuanmaiChanged(bean: AuchorBean, hasQuanmai: Boolean) { heard += "all ${bean.receverUids} $hasQuanmai" }
            override fun onAuchorFollowClick(bean: AuchorBean) {}
            override fun onAuchorInfoClick(bean: AuchorBean) {}
        })
        view.updateProomAuthors(listOf(seat("1", "A"), seat("2", "B")))
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun aTappedAnchorBecomesTheReceiver() {
        val view = panel()
        view.findViewById<ViewGroup>(R.id.gift_proom_authors_layout).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("selected 2"), heard)
        assertEquals("2", view.selectedAuchor.uid)
        assertEquals("送给 B", view.findViewById<TextView>(R.id.gift_proom_select_name).text.toString())
    }

    @Test
    fun quanmaiSendsToEveryLinkedAnchor() {
        val view = panel()
        view.findViewById<TextView>(R.id.quanmai_textview).performClick()
        assertEquals(listOf("all 1,2 true"), heard)
        assertEquals("1,2", view.selectedAuchor.receverUids)
        assertTrue(view.selectedAuchor.quanmaiType)
    }
}
