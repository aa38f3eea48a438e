package com.bralefen.fansgroup.member

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.After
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
 * The member list of a group: the first page from Club/memberList shows the leader's section,
 * the title row and the members; a tap on a member opens the member's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberFragmentTest {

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

        private fun user(uid: String, name: String) =
            """{"uid":"$uid","nickname":"$name","avatar":"https://example.invalid/$uid.png"}"""
    }

    private val opened = mutableListOf<String>()

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        com.bralefen.fansgroup.InjectHelper.setMemberInterface(object : ViewManagerImpl.MemberInterface {
            override fun openMemberPage(context: Context, uid: String) {
                opened.add(uid)
            }
        })
    }

    @After
    fun forget() {
        com.bralefen.fansgroup.InjectHelper.setMemberInterface(null)
    }

    private fun answer(body: String) {
        File(data, "Club/memberList.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun open(): MemberFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MemberFragment.newInstance("a1", "c1", 1)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun list(fragment: MemberFragment): RecyclerView =
        fragment.requireView().findViewById<RecyclerListViewWrapper<*, *>>(R.id.fansgroup_member_list).getRecyclerView()

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    @Test
    fun firstPageShowsTheLeaderAndTheMembersAndATapOpensTheMember() {
        answer("""{"errno":0,"errmsg":"","data":{"more":false,"offset":2,"total":2,
            "club":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars"},
            "colonel":{"uid":"u1","level":9,"level_score":900,"type":2,"user_info":${user("u1", "Leader")}},
            "list":[{"uid":"u1","level":9,"level_score":900,"user_info":${user("u1", "Leader")}},
                    {"uid":"u2","level":3,"level_score":30,"vip_user":true,"vip_name":"Knight","vip_position":2,
                     "user_info":${user("u2", "Fan")}}]}}""")
        val fragment = open()
        val list = list(fragment)
        waitFor { list.adapter!!.itemCount >= 4 && list.childCount >= 4 }

        val query = backend.requests().last { it.path == "/Club/memberList" }.query
        assertTrue(query, query.contains("anchor_uid=a1") && query.contains("club_id=c1") && query.contains("start=0"))
        // Leader title, the leader, the members' title and the one other member.
        val rows = (0 until list.childCount).map { texts(list.getChildAt(it)) }
        assertEquals(listOf("团长"), rows[0])
        assertTrue(rows[1].toString(), rows[1].containsAll(listOf("Leader", "Lv.9", "团贡 900")))
        assertEquals(listOf("团成员"), rows[2])
        assertTrue(rows[3].toString(), rows[3].containsAll(listOf("Fan", "Knight")))

        list.getChildAt(3).performClick()
        assertEquals(listOf("u2"), opened)
    }

    @Test
    fun superOnlyAsksAgainForTheSuperMembers() {
        answer("""{"errno":0,"errmsg":"","data":{"more":false,"offset":1,"club":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars"},
            "list":[{"uid":"u3","level":1,"user_info":${user("u3", "Solo")}}]}}""")
        val fragment = open()
        val list = list(fragment)
        waitFor { list.childCount >= 2 }
        val before = backend.requests().count { it.path == "/Club/memberList" }

        fragment.changeMemberType(FansType.SUPER)
        waitFor { backend.requests().count { it.path == "/Club/memberList" } > before && list.childCount >= 2 }
        val query = backend.requests().last { it.path == "/Club/memberList" }.query
        assertTrue(query, query.contains("only_super=1"))
        // Without a leader the page starts with the members' title.
        assertEquals(listOf("团成员"), texts(list.getChildAt(0)))
    }

    @Test
    fun aFailedAnswerShowsTheErrorView() {
        answer("""{"errno":500,"errmsg":"down"}""")
        val fragment = open()
        val wrapper = fragment.requireView().findViewById<RecyclerListViewWrapper<*, *>>(R.id.fansgroup_member_list)
        waitFor { wrapper.getErrorView().visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, wrapper.getErrorView().visibility)
        assertEquals(0, list(fragment).adapter!!.itemCount)
    }
}
