package com.bralefen.p2pvideo

import android.app.Activity
import android.app.Application
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The 1v1 list's rows: a next page is added after the rows the list holds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PListAdapterTest {

    @Test
    fun aNextPageWithoutRowsLeavesTheRowsAsTheyAre() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wrapper = RecyclerListViewWrapper<GetListBean, GetListBean>(activity)
        val adapter = P2PListAdapter(wrapper, activity, wrapper.recyclerView)
        wrapper.setup(LinearLayoutManager(activity), adapter, null, null)
        wrapper.refreshComplete(GetListBean().apply { more = true; list = arrayListOf(BeanList().apply { uid = "1" }) }, true, true)
        wrapper.loadMoreComplete(GetListBean(), true, false)
        assertEquals(1, adapter.dataCount)
    }
}
