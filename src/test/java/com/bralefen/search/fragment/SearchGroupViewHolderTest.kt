package com.bralefen.search.fragment

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.search.bean.SearchGroupBean
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A group that a search found: its row shows name, member count and tags, and a tap opens its chat. */
@RunWith(RobolectricTestRunner::class)
class SearchGroupViewHolderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun row(): View = RelativeLayout(activity).apply {
        id = R.id.jO
        addView(RelativeLayout(activity).also { it.id = R.id.bO })
        addView(ImageView(activity).also { it.id = R.id.jT })
        listOf(R.id.oT, R.id.kT, R.id.lT, R.id.mT, R.id.nT).forEach { addView(TextView(activity).also { v -> v.id = it }) }
    }

    private fun group(gid: String, vararg tags: String) = SearchGroupBean().apply {
        this.gid = gid
        gname = "猫咪群"
        total = "12人"
        this.tags = tags.toList()
    }

    @Test
    fun rowShowsNameCountAndEachNonEmptyTag() {
        val view = row()
        val holder = SearchGroupViewHolder(view, false)
        holder.bind(group("88", "a", "", "c"), 0, "search", 1)

        assertEquals("猫咪群", view.findViewById<TextView>(R.id.oT).text.toString())
        assertEquals("12人", view.findViewById<TextView>(R.id.kT).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.lT).visibility)
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.mT).visibility)
        assertEquals("c", view.findViewById<TextView>(R.id.nT).text.toString())
        // a lone row takes the background rounded at both ends
        assertEquals(R.drawable.Q8, shadowOf(view.background).createdFromResId)

        holder.bind(null, 3, "search", 5)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun tapOpensTheGroupChatSignedInAndLoginOtherwise() {
        val view = row()
        val holder = SearchGroupViewHolder(view, false)
        holder.bind(group("88"), 1, "search", 3)

        UserUtilsLite.setToken("t")
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "1005").commit()
        view.performClick()
        assertEquals("bralefen://bralefen.com/goto/groupChat?gid=88",
            shadowOf(activity).nextStartedActivity.data.toString())

        UserUtilsLite.setToken("")
        view.performClick()
        assertEquals("com.bralefen.login.MobileLoginActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)

        // offline, a tap only tells so
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        view.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.K7), ShadowToast.getTextOfLatestToast())
    }
}
