package com.bralefen.fansgroup

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.proom.bean.ProomUser
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party room's fans-group sheet lists the seated users through the first commit's adapter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomFansGroupDialogFragmentTest {

    private lateinit var activity: FragmentActivity
    private val picked = mutableListOf<String?>()

    private val listener = object : ProomFansGroupDialogFragment.Listener {
        override fun onAuchorSelected(auchorUid: String?) {
            picked.add(auchorUid)
        }

        override fun onTaiReset() {}
    }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun seated(uid: String, seat: String, role: String = "") = ProomUser().apply {
        setUser(AuchorBean().also { it.uid = uid; it.nickname = "n$uid" })
        this.seat = seat
        this.role = role
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.executePendingTransactions()
    }

    private fun rows(sheet: ProomFansGroupDialogFragment): RecyclerView {
        val list = findRecycler(sheet.requireView())!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun findRecycler(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    @Test
    fun seatedUsersShowTheirSeatOrHostLabelAndAPickOpensTheirTargetTab() {
        val host = seated("u1", "1", "host")
        val guest = seated("u2", "3")
        val empty = ProomUser().apply { setUser(AuchorBean()) }
        ProomFansGroupDialogFragment.show(activity.supportFragmentManager, listOf(host, guest, empty), listener)
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(ProomFansGroupDialogFragment.TAG) as ProomFansGroupDialogFragment

        val list = rows(sheet)
        // The user without a uid is left out; the host shows the host label, the guest the seat.
        assertEquals(2, list.childCount)
        val hostStatus = list.getChildAt(0).findViewById<TextView>(R.id.auchor_status)
        val guestRow = list.getChildAt(1)
        assertEquals("主持", hostStatus.text.toString())
        assertEquals("3", guestRow.findViewById<TextView>(R.id.auchor_status).text.toString())
        assertFalse(guestRow.findViewById<View>(R.id.auchor_selected_bg).isSelected)

        guestRow.performClick()
        idle()
        sheet.childFragmentManager.executePendingTransactions()
        rows(sheet)

        assertEquals(listOf<String?>("u2"), picked)
        val pickedRow = list.getChildAt(1)
        assertTrue(pickedRow.findViewById<View>(R.id.auchor_selected_bg).isSelected)
        // A picked user who is not in the group gets the highlighted label.
        assertTrue(pickedRow.findViewById<View>(R.id.auchor_status).isSelected)
        assertFalse(list.getChildAt(0).findViewById<View>(R.id.auchor_selected_bg).isSelected)
        val target = sheet.childFragmentManager.fragments.single() as FansGroupTargetFragment
        assertEquals("u2", target.arguments?.getString("key_anchor_id"))
    }
}
