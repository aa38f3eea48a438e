package com.bralefen.guard.fragment

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.guard.model.ArenaHomeBean
import com.bralefen.guard.model.ArenaRankListBean
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The arena ranking's rows: a tap reaches the user of the row tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArenaHomeAdapterTest {

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        // The rows' avatars are Fresco views.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    private fun row(uid: String) = ArenaRankListBean().apply { this.uid = uid; position = 5 }

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
    }

    @Test
    fun aRowShiftedDownByPrependedRowsOpensItsOwnUser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opened = mutableListOf<String?>()
        val adapter = ArenaHomeAdapter({ _, _, _, _ -> }, activity)
        adapter.setItemClickListener { uid, _ -> opened.add(uid) }
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        adapter.updateData(ArenaHomeBean().apply { this.list = listOf(row("a"), row("b")) }, true, false)
        layout(list)

        adapter.prependItems(listOf(row("n")))
        layout(list)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf<String?>("a"), opened)
    }
}
