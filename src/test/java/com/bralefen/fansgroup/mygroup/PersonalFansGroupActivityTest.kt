package com.bralefen.fansgroup.mygroup

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.FansGroupFragment
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.PersonalFansGroupFragment
import com.bralefen.fansgroup.accompany.AccompanyFragment
import com.bralefen.fansgroup.privilege.FansGroupPrivilegeFragment
import com.bralefen.fansgroup.privilege.all.FansGroupAllPrivilegeFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.member.MemberFragment
import com.bralefen.fansgroup.vips.FansGroupVipFragment
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The group's page, as the personal center and the rank lists start it: the tabs that the group's type allows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalFansGroupActivityTest {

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

    private fun answer(path: String, body: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun open(anchor: String): FansGroupFragment {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity::class.java)
            .putExtra(PersonalFansGroupActivity.KEY_ANCHOR_ID, anchor)
        val activity = Robolectric.buildActivity(PersonalFansGroupActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.fragments.single() as FansGroupFragment
        waitFor { host.viewPager().adapter != null }
        return host
    }

    @Test
    fun aMemberSeesCompanyPrivilegesMembersAndVipSlotsStartingAtCompany() {
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars","member_level":4,"is_member":true,"group_type":1}}""")
        answer("Club/memberList", """{"errno":0,"data":{"more":false,"offset":0,"club":{"anchor_uid":"a1","club_id":"c1","club_name":"Stars"},"members":[]}}""")
        answer("Club/Vip/getClubVipList", """{"errno":0,"data":{"clubVipMember":[]}}""")
        answer("ClubSign/getInfo", """{"errno":0,"data":{"text":"Day 3 with Stars","awardDetails":[{"titleText":"Box 1","footText":"open on day 7","isGetAward":0,"lightStatus":0,"pic":"","type":"closed","clickToast":"not yet"}]}}""")
        val host = open("a1")
        val pager = host.viewPager()

        assertTrue(host is PersonalFansGroupFragment)
        assertEquals(View.GONE, host.headerView()!!.visibility)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(listOf("专属陪伴", "团特权", "团成员"), (1..3).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(1, pager.currentItem)
        val accompany = host.tabFragments()[1] as AccompanyFragment
        waitFor { accompany.view?.findViewById<TextView>(R.id.accompany_text)?.text?.isNotEmpty() == true }
        assertEquals("Day 3 with Stars", accompany.requireView().findViewById<TextView>(R.id.accompany_text).text.toString())
        val box = accompany.requireView().findViewById<ViewGroup>(R.id.accompany_awards).getChildAt(0)
        assertEquals("Box 1", box.findViewById<TextView>(R.id.accompany_award_title).text.toString())
        box.performClick()
        assertEquals("not yet", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().none { it.path == "/ClubSign/getAward" })

        pager.currentItem = 3
        waitFor { backend.requests().any { it.path == "/Club/memberList" } }
        assertTrue(host.tabFragments()[3] is MemberFragment)
        val query = backend.requests().last { it.path == "/Club/memberList" }.query
        assertTrue(query, query.contains("anchor_uid=a1") && query.contains("club_id=c1"))
        // The common parameters are appended once.
        assertEquals(query, 1, Regex("platform=android").findAll(query).count())
        pager.currentItem = 4
        waitFor { backend.requests().any { it.path == "/Club/Vip/getClubVipList" } }
        assertTrue(host.tabFragments()[4] is FansGroupVipFragment)
    }

    @Test
    fun aGroupWithoutExtraTabsShowsOnlyItsPrivilegesFromTheBackend() {
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a2","club_id":"c2","club_name":"Moon","member_level":0,"is_member":false,"group_type":0}}""")
        answer("ClubPrivilege/getList", """{"errno":0,"data":[{"detail":"A badge by your name","id":1,"level":1,"name":"Badge","pic":"","status":1,"url":""},{"detail":"Coloured chat","id":2,"level":5,"name":"Colour","pic":"","status":0,"url":""}]}""")
        val host = open("a2") as PersonalFansGroupFragment

        assertEquals(1, host.tabFragments().size)
        assertEquals(false, host.isExtraTabAllowed())
        val privileges = host.tabFragments().single() as FansGroupPrivilegeFragment
        val list = privileges.requireView().findViewById<RecyclerView>(R.id.privilege_list)
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.privilege_name).text.toString() }
        assertEquals(listOf("Badge", "Colour"), names)
        assertEquals("Lv.5", list.getChildAt(1).findViewById<TextView>(R.id.privilege_level).text.toString())
        assertEquals(View.GONE, privileges.requireView().findViewById<View>(R.id.privilege_state).visibility)
        val request = backend.requests().last { it.path == "/ClubPrivilege/getList" }
        assertTrue(request.body + request.query, (request.body + request.query).contains("a2"))
        waitFor { backend.requests().any { it.path == "/Club/priceList" } }
    }

    @Test
    fun aFailedPrivilegeLoadSaysSoAndATapLoadsAgain() {
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a3","club_id":"c3","group_type":2}}""")
        answer("ClubPrivilege/getList", """{"errno":500,"errmsg":"busy"}""")
        val host = open("a3")
        val privileges = host.tabFragments().single() as FansGroupPrivilegeFragment
        val state = privileges.requireView().findViewById<TextView>(R.id.privilege_state)
        waitFor { state.text.toString() == "加载失败，点击重试" }
        assertEquals("加载失败，点击重试", state.text.toString())

        answer("ClubPrivilege/getList", """{"errno":0,"data":[]}""")
        state.performClick()
        waitFor { state.text.toString() == "暂无特权" }
        assertEquals(2, backend.requests().count { it.path == "/ClubPrivilege/getList" })
        assertEquals(View.VISIBLE, state.visibility)
    }

    @Test
    fun theTargetTabsJoinCallOpensThePrivilegesOfTheChosenFansType() {
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a4","club_id":"c4","member_level":2,"is_member":true,"group_type":1}}""")
        answer("ClubSign/getInfo", """{"errno":0,"data":{"text":"","awardDetails":[]}}""")
        answer("ClubPrivilege/getList", """{"errno":0,"data":[{"detail":"d","id":1,"level":1,"name":"Badge","pic":"","status":1,"url":""}]}""")
        val host = open("a4") as PersonalFansGroupFragment
        val all = host.tabFragments()[2] as FansGroupAllPrivilegeFragment
        host.viewPager().currentItem = 2
        waitFor { all.isAdded && all.childFragmentManager.fragments.isNotEmpty() }
        val common = all.childFragmentManager.fragments.single()

        host.gotoJoinTab(FansType.SUPER)
        waitFor { all.childFragmentManager.fragments.singleOrNull().let { it != null && it !== common } }

        assertEquals(2, host.viewPager().currentItem)
        val chosen = all.childFragmentManager.fragments.single()
        assertTrue(chosen is FansGroupPrivilegeFragment)
        assertTrue(chosen !== common)
    }

    @Test
    fun anOpenableCompanyBoxCollectsItsAwardAndTheBoxesReload() {
        answer("Club/getClubInfo", """{"errno":0,"data":{"anchor_uid":"a5","club_id":"c5","is_member":true,"group_type":1}}""")
        answer("ClubSign/getInfo", """{"errno":0,"data":{"text":"Day 7","awardDetails":[{"titleText":"Box 7","isGetAward":1,"lightStatus":1,"pic":"","type":"canopen"}]}}""")
        answer("ClubSign/getAward", """{"errno":0,"data":[{"name":"Rose","num":3,"pic":""},{"name":"Badge","num":1,"pic":""}]}""")
        val host = open("a5")
        val accompany = host.tabFragments()[1] as AccompanyFragment
        val awards = { accompany.view?.findViewById<ViewGroup>(R.id.accompany_awards) }
        waitFor { (awards()?.childCount ?: 0) == 1 }
        val loads = backend.requests().count { it.path == "/ClubSign/getInfo" }

        awards()!!.getChildAt(0).performClick()
        waitFor { backend.requests().count { it.path == "/ClubSign/getInfo" } > loads }

        val request = backend.requests().single { it.path == "/ClubSign/getAward" }
        assertTrue(request.body + request.query, (request.body + request.query).contains("a5"))
        assertEquals("Rosex3、Badgex1", ShadowToast.getTextOfLatestToast())
    }
}

