package com.bralefen.fansgroup.joined

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A joined group's operation button opens its options: an unexpired, auto-renewed group may cancel the renewal or quit. */
@RunWith(RobolectricTestRunner::class)
class JoinedGroupViewHolderTest {

    @Test
    fun operationButtonShowsTheGroupsOptions() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val holder = JoinedGroupViewHolder.create(FrameLayout(activity), FansType.COMMON)
        holder.bind(JoinedFansGroup(
            "0", "c1", "1001", "", ClubInfo.getStageConfig(1), 3, "Kai", 10, Date(System.currentTimeMillis() + 30L * 86_400_000),
            null, FansGroupLevelLabelV2.LabelData(1, "Kai"), 1, "", 5, 10, 20, hasAutoCharge = true
        ))

        holder.itemView.findViewById<View>(R.id.V0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<TextView>(R.id.f1).visibility)
        assertEquals("取消自动续费", dialog.findViewById<TextView>(R.id.f1).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<TextView>(R.id.j1).visibility)
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.h1).visibility)
    }
}
