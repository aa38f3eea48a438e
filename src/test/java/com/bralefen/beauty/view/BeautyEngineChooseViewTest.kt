package com.bralefen.beauty.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.baseui.R
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.beauty.model.EffectButtonItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BeautyEngineChooseViewTest {

    /** What the view posted: what, arg1 and obj of each message. */
    private val posted = ArrayList<Triple<Int, Int, Any?>>()
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            posted.add(Triple(msg.what, msg.arg1, msg.obj))
            return true
        }
    }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BeautyEffectManager.useOnlyByte = false
        BeautyEffectManager.effectEnabled = true
        BeautyEffectManager.instance.setBeautyType(0)
        BeautyEffectManager.instance.setBeautyProtect(false)
    }

    private fun open(): BeautyEngineChooseView {
        val view = BeautyEngineChooseView(activity)
        view.messageHandler = handler
        activity.setContentView(view)
        return view
    }

    private fun whats() = posted.map { it.first }

    /** The chooser opens on the stored normal version; a tap on pro switches, a second tap opens the pro panel with all tabs. */
    @Test
    fun choosingProSwitchesVersionThenOpensItsPanel() {
        val view = open()
        assertEquals("您当前正在使用：普通版", view.statusText!!.text.toString())
        assertTrue(view.normalItem!!.isChosen)
        assertFalse(view.proItem!!.isChosen)
        assertEquals(View.GONE, view.findViewById<View>(R.id.K).visibility)

        view.proItem!!.performClick()
        assertEquals("您当前正在使用：专业版", view.statusText!!.text.toString())
        assertTrue(view.proItem!!.isChosen)
        assertFalse(view.normalItem!!.isChosen)
        assertFalse(BeautyEffectManager.instance.isNormalVersion())
        assertEquals(listOf(668, 800), whats())

        view.proItem!!.performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.K).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.W0).visibility)
        val tabs = view.findViewById<BeautyTabLayoutView>(R.id.beauty_tab_layout).findViewById<LinearLayout>(R.id.q2)
        assertEquals(BeautyEffectManager.tabItems.size, tabs.childCount)
        val first = (tabs.getChildAt(0) as BeautyTabItemView).findViewById<TextView>(R.id.F4)
        assertEquals(activity.getString(BeautyEffectManager.tabItems[0].nameRes), first.text.toString())

        // The back row returns to the choice screen.
        view.findViewById<View>(R.id.J3).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.W0).visibility)
    }

    /** Normal-version panel: the simple tabs, and the beauty tab lists its entries. */
    @Test
    fun normalPanelListsTheBasicBeautyGroup() {
        val view = open()
        view.normalItem!!.performClick()
        val tabs = view.findViewById<BeautyTabLayoutView>(R.id.beauty_tab_layout).findViewById<LinearLayout>(R.id.q2)
        assertEquals(BeautyEffectManager.simpleTabItems.size, tabs.childCount)
        val list = view.findViewById<BeautyListView>(R.id.beauty_list).findViewById<RecyclerView>(R.id.r)
        assertTrue(list.adapter!!.itemCount > 0)
    }

    /** The protect switch flips the stored flag, shows its badge and posts 701 with the new state. */
    @Test
    fun protectSwitchPostsItsState() {
        val view = open()
        val badge = view.findViewById<View>(R.id.i1)
        assertEquals(View.GONE, badge.visibility)
        view.findViewById<View>(R.id.H3).performClick()
        assertTrue(BeautyEffectManager.instance.isBeautyProtect())
        assertEquals(View.VISIBLE, badge.visibility)
        view.findViewById<View>(R.id.H3).performClick()
        assertFalse(BeautyEffectManager.instance.isBeautyProtect())
        assertEquals(listOf(701 to 1, 701 to 0), posted.map { it.first to it.second })
    }

    /** In the normal version a filter is stored and posted with its type; the four basic values go out one by one. */
    @Test
    fun normalVersionCallbacksStoreAndPostValues() {
        val view = open()
        view.onFilterChanged("hj_warm")
        assertEquals("hj_warm", BeautyEffectManager.instance.getOldSelectFilter())
        assertEquals(Triple(666, 1, "hj_warm" as Any?), posted[0])

        posted.clear()
        val smooth = EffectButtonItem(65792, 0, 0, com.bralefen.beauty.model.ComposerNode("p", "k", 0.4f))
        val other = EffectButtonItem(12345, 0, 0, com.bralefen.beauty.model.ComposerNode("p", "k", 0.9f))
        view.onItemsUpdated(setOf(smooth, other))
        assertEquals(listOf(555), whats())
        assertEquals(0.4f, BeautyEffectManager.instance.getOldSmooth(), 0.0001f)

        posted.clear()
        view.onItemDownloadRequested(smooth)
        assertEquals(listOf(555), whats())

        posted.clear()
        view.onReset()
        assertEquals(0f, BeautyEffectManager.instance.getOldSmooth(), 0.0001f)
        assertEquals(listOf(555, 556, 557, 558), whats())
    }

    /** In the pro version the callbacks post the item copy, the set and the intensity instead. */
    @Test
    fun proVersionCallbacksPostItemsAndIntensity() {
        BeautyEffectManager.instance.setBeautyType(1)
        val view = open()
        val item = EffectButtonItem(65792, 0, 0, com.bralefen.beauty.model.ComposerNode("p", "k", 0.4f))
        view.onItemSelected(item)
        view.onIntensityChanged(0.7f)
        view.onFilterChanged("f1")
        assertEquals(listOf(560, 562, 561), whats())
        assertTrue(posted[0].third is EffectButtonItem && posted[0].third !== item)
        assertEquals(0.7f, posted[1].third)
    }

    /** Pro panel: a tap on a beauty entry selects it and posts the selected set (559) and the entry's copy (560). */
    @Test
    fun proPanelItemTapPostsSetAndItem() {
        BeautyEffectManager.instance.setBeautyType(1)
        val view = open()
        view.proItem!!.performClick()
        val rv = view.findViewById<BeautyListView>(R.id.beauty_list).findViewById<RecyclerView>(R.id.r)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 400)
        val holder = (0 until rv.adapter!!.itemCount)
            .mapNotNull { rv.findViewHolderForAdapterPosition(it) as? BeautyListView.BeautyListViewHolder }
            .first { val item = it.boundItem!!; item.type != -1 && !item.hasChildren() && item.node != null }
        val item = holder.boundItem!!
        posted.clear()

        holder.itemView.performClick()
        assertTrue(item.isSelected)
        assertTrue(BeautyEffectManager.localStoredItems.contains(item))
        assertEquals(listOf(559, 560), whats())
        assertTrue((posted[0].third as Set<*>).contains(item))
    }
}
