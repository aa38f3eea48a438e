package com.bralefen.fansgroup.fanslist

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.view.FansGroupListView
import com.bralefen.fansgroup.view.FansGroupListViewFooter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The members list of a fans group: the page of Club/memberList shows its members with the leader
 * in the header; a group without members shows the empty message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansMembersListActivityTest {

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
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    private fun answer(body: String) {
        File(data, "Club/memberList.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun open(): FansMembersListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FansMembersListActivity::class.java)
            .putExtra("anchor_uid", "9001").putExtra("club_id", "c100").putExtra("club_name", "Stars")
        return Robolectric.buildActivity(FansMembersListActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theMembersShowWithTheLeaderInTheHeaderAndAnEmptyGroupShowsItsMessage() {
        answer("""{"errno":0,"data":{"offset":2,"more":false,"club":{"club_id":"c100","anchor_uid":"9001","club_name":"Stars"},
            "colonel":{"uid":"7","role":"2","level":5,"user_info":{"uid":"7","nickname":"Leader"}},
            "list":[{"uid":"8","role":"1","level":3,"level_score":40,"user_info":{"uid":"8","nickname":"Ann"}},
                    {"uid":"9","role":"1","level":2,"level_score":20,"user_info":{"uid":"9","nickname":"Bob"}}]}}""")
        val activity = open()
        val list = activity.findViewById<FansGroupListView>(R.id.fans_member_list_view)
        waitFor { list.adapter.count > list.headerViewsCount + list.footerViewsCount }

        assertEquals(View.VISIBLE, list.visibility)
        val adapter = (list.adapter as android.widget.HeaderViewListAdapter).wrappedAdapter
        assertEquals(2, adapter.count)
        assertEquals("Leader", activity.headView.getView().findViewById<android.widget.TextView>(R.id.tv_name).text.toString())
        val query = backend.requests().last { it.path == "/Club/memberList" }.query
        assertTrue(query, query.contains("club_id=c100") && query.contains("offset=0"))

        answer("""{"errno":0,"data":{"offset":0,"more":false,"club":{"club_id":"c100","anchor_uid":"9001"},"list":[]}}""")
        activity.refresh()
        val empty = activity.findViewById<View>(R.id.downpull_empty_view)
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun aFooterGivenToTheListReplacesItsFooter() {
        answer("""{"errno":0,"data":{"offset":0,"more":false,"club":{"club_id":"c100","anchor_uid":"9001"},"list":[]}}""")
        val activity = open()
        val list = activity.findViewById<FansGroupListView>(R.id.fans_member_list_view)
        val footer = FansGroupListViewFooter(activity)
        list.setFooter(footer)
        list.setFooterText("end")
        assertEquals("end", footer.noMoreText)
        assertEquals(1, list.footerViewsCount)
    }
}
