package com.bralefen.me.picwall

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.WallDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The picture wall: its slots, the random pick's check and a free slot's operations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PicWallNewFragmentTest {

    @Test
    fun wallShowsItsSlotsChecksARandomPickAndOffersAFreeSlotsOperations() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val fragment = PicWallNewFragment.newInstance(listOf(WallDetail("a.jpg"), WallDetail("b.jpg")), true, false, false)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.pic_wall_list)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list.layout(0, 0, 1080, 1920)
        val checked = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.pic_wall_check)
        assertEquals(View.VISIBLE, checked.visibility)

        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PicWallOperationDialog)
        controller.pause().stop().destroy()
    }
}
