package com.bralefen.main.focus.allfocus

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.focus.HorizonFocusAndRecommendView
import com.bralefen.main.focus.ExploreFocusDataLoader
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The followed anchors' lives and the recommended ones, one page at a time from FEED/FOCUS. */
@RunWith(RobolectricTestRunner::class)
class AllFocusAndRecommendTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()

        private fun live(id: String, uid: String, name: String) =
            """{"type":1,"author":{"uid":"$uid","nickname":"$name"},"feed":{"relateid":"$id"}}"""
    }

    private fun answer(json: String) =
        File(data, "FEED/FOCUS.json").apply { parentFile!!.mkdirs() }.writeText(json)

    private fun setUp(): Pair<RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusAndRecommend,
            ExploreFocusDataLoader.ExploreFocusAndRecommend>, AllFocusAndRecommendAdapter> {
        val wrapper = RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusAndRecommend,
                ExploreFocusDataLoader.ExploreFocusAndRecommend>(ApplicationProvider.getApplicationContext())
        val adapter = AllFocusAndRecommendAdapter(wrapper, wrapper.context)
        wrapper.setup(LinearLayoutManager(wrapper.context), adapter, AllFocusAndRecommendDataLoader(), null)
        return wrapper to adapter
    }

    @Test
    fun theScreenListsTheFollowedLivesThenTheRecommendedUnderTheirTitleAndARowOpensItsLiveRoom() {
        answer(
            """{"errno":0,"errmsg":"","data":{"offset":"p2","more":true,"feeds":[${live("L1", "u1", "小明")}],""" +
                """"rec":[${live("L2", "u2", "阿雅")},${live("L3", "u3", "小北")}]}}"""
        )
        val activity = Robolectric.buildActivity(AllFocusAndRecommendActivity::class.java).setup().get()
        val wrapper = activity.findViewById<RecyclerListViewWrapper<*, *>>(R.id.CN)
        val adapter = wrapper.adapter as AllFocusAndRecommendAdapter
        idleUntil { adapter.dataCount > 0 }

        assertEquals(4, adapter.dataCount)
        assertEquals(listOf(2, 1, 2, 2), (0 until 4).map { adapter.getDataViewType(it) })
        val request = backend.requests().last { it.path == "/FEED/FOCUS" }
        assertTrue(request.query, request.query.contains("num=30"))

        val list = wrapper.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, started.component!!.className)
        assertEquals("L2", started.getStringExtra(ActivityJumpCenter.EXTRA_LIVE_ID))
        assertEquals("u2", started.getStringExtra(ActivityJumpCenter.EXTRA_UID))
    }

    @Test
    fun theNextPageSendsTheCursorAndAddsOnlyRecommendedLivesNotYetListed() {
        answer(
            """{"errno":0,"errmsg":"","data":{"offset":"p2","more":true,"feeds":[${live("L1", "u1", "小明")}],""" +
                """"rec":[${live("L2", "u2", "阿雅")}]}}"""
        )
        val (wrapper, adapter) = setUp()
        wrapper.refresh()
        idleUntil { adapter.dataCount > 0 }
        assertEquals(3, adapter.dataCount)

        answer(
            """{"errno":0,"errmsg":"","data":{"offset":"p3","more":false,"feeds":[],""" +
                """"rec":[${live("L2", "u2", "阿雅")},${live("L4", "u4", "小南")}]}}"""
        )
        wrapper.loadMore()
        idleUntil { adapter.dataCount > 3 }

        assertEquals(4, adapter.dataCount)
        val request = backend.requests().last { it.path == "/FEED/FOCUS" }
        assertTrue(request.query, request.query.contains("offset=p2"))
    }

    @Test
    fun theFollowRowsMoreButtonOpensThePageOfAllFollowedAndRecommendedLives() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val row = HorizonFocusAndRecommendView(activity, null)
        row.findViewById<View>(R.id.k0).performClick()

        assertEquals(AllFocusAndRecommendActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
