package com.bralefen.search.fragment

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.AnchorProomBean
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A public room that a search found: its row shows name, collects and heat; a tap opens the room. */
@RunWith(RobolectricTestRunner::class)
class SearchPublicRoomViewHolderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun row(): View = RelativeLayout(activity).apply {
        id = R.id.jO
        addView(RelativeLayout(activity).also { it.addView(TextView(activity).also { v -> v.id = R.id.hY }) }.also { it.id = R.id.bO })
        addView(ImageView(activity).also { it.id = R.id.IT })
        listOf(R.id.rT, R.id.qT, R.id.sT).forEach { addView(TextView(activity).also { v -> v.id = it }) }
    }

    @Test
    fun rowShowsTheRoomATapOpensItAndCollectAsksTheListener() {
        val view = row()
        val holder = SearchPublicRoomViewHolder(view, false)
        val asked = mutableListOf<String>()
        holder.setClickListener { asked += it }
        holder.setFromTag("search")
        holder.bind(AnchorProomBean().apply { prid = "31"; prname = "电台"; liveid = "L31"; collect = 8; current_heat = 120 }, 0, "search", 2)

        assertEquals("电台", view.findViewById<TextView>(R.id.rT).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.qT).text.endsWith("8"))
        assertTrue(view.findViewById<TextView>(R.id.sT).text.endsWith("120"))
        assertEquals(R.drawable.R8, shadowOf(view.background).createdFromResId)

        view.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, opened.component!!.className)
        assertEquals("L31", opened.getStringExtra(ActivityJumpCenter.EXTRA_LIVE_ID))
        assertEquals("search", opened.getStringExtra(ActivityJumpCenter.EXTRA_SOURCE))

        UserUtilsLite.setToken("t")
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "1005").commit()
        view.findViewById<View>(R.id.bO).performClick()
        assertEquals(listOf("31"), asked)

        // a collected room disables its button and hides its text
        holder.bind(AnchorProomBean().apply { prid = "31"; isCollected = true }, 1, "search", 2)
        assertEquals(View.GONE, view.findViewById<View>(R.id.hY).visibility)
        assertEquals(R.drawable.P8, shadowOf(view.background).createdFromResId)
    }
}
