package com.bralefen.guard.fragment

import android.app.Application
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.guard.model.ArenaRecordBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The arena's fight records: a revenge goes out only in season, under the daily cap, once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArenaRecordAdapterTest {

    private val revenged = mutableListOf<String?>()
    private val adapter = ArenaRecordAdapter().apply {
        setRevengeListener(object : ArenaRecordAdapter.OnFuChouListener {
            override fun onRevenge(bean: ArenaRecordBean.UserInfoListBean) {
                revenged.add(bean.uid)
            }

            override fun getNextSeasonCountdown(): String = "1d"
        })
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun fight(uid: String, avenged: Boolean) = ArenaRecordBean.UserInfoListBean().apply {
        this.uid = uid
        canRevenge = true
        revenge = avenged
    }

    private fun tapRevenge(position: Int) {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, position)
        holder.itemView.findViewById<android.view.View>(R.id.item_arena_record_revenge).performClick()
    }

    @Test
    fun revengeOnlyInSeasonUnderTheCapAndOnce() {
        adapter.updateRecords(ArenaRecordBean().apply { userInfoList = listOf(fight("u1", false), fight("u2", true)) })
        tapRevenge(0)
        tapRevenge(1)
        assertEquals(listOf<String?>("u1"), revenged)

        adapter.updateRecords(ArenaRecordBean().apply { amount = -1; userInfoList = listOf(fight("u3", false)) })
        tapRevenge(0)
        adapter.updateRecords(ArenaRecordBean().apply { offSeason = true; userInfoList = listOf(fight("u4", false)) })
        tapRevenge(0)
        assertEquals(listOf<String?>("u1"), revenged)
    }

    @Test
    fun longListEndsWithOneFooterRow() {
        val fights = (1..50).map { fight("u$it", false) }
        adapter.updateRecords(ArenaRecordBean().apply { userInfoList = fights })
        adapter.updateRecords(ArenaRecordBean().apply { userInfoList = fights })
        assertEquals(51, adapter.itemCount)
        assertEquals(1, adapter.getItemViewType(50))
    }
}
