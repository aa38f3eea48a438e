package com.bralefen.fansgroup.view

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.fansgroup.bean.ClubFundBean
import com.bralefen.fansgroup.bean.ClubInfo
import com.bralefen.fansgroup.bean.ClubNews
import com.bralefen.fansgroup.bean.ContributorWithClubBean
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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

/** The fans group card's fund part and its news footer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupCardPartsTest {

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

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fundRankComesFromTheServerAndEmptyPlacesWait() {
        File(data, "Club/contributorRank.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"more":false,"offset":2,"rank":[
              {"uid":"u1","score":900,"user":{"uid":"u1","nickname":"一二三四五六七八九十"}},
              {"uid":"u2","score":80,"user":{"uid":"u2","nickname":"小明"}}]}}"""
        )
        val view = FansGroupFundInformation(activity)
        view.bindClubInfo(ClubInfo().apply { club_id = "c1"; anchor_uid = "a1" })
        repeat(300) {
            if (view.text(R.id.fans_group_fund_second_rank_name) == "小明") return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val query = backend.requests().last { it.path == "/Club/contributorRank" }.query
        assertTrue(query, query.contains("club_id=c1") && query.contains("anchor_uid=a1"))
        // A name over eight characters keeps seven and an ellipsis.
        assertEquals("一二三四五六七...", view.text(R.id.fans_group_fund_first_rank_name))
        assertEquals("贡献900分", view.text(R.id.fans_group_fund_first_rank_score))
        assertEquals("小明", view.text(R.id.fans_group_fund_second_rank_name))
        assertEquals("虚位以待", view.text(R.id.fans_group_fund_third_rank_name))
        assertEquals("贡献0分", view.text(R.id.fans_group_fund_third_rank_score))
    }

    @Test
    fun aRowBoundToAnotherClubAsksForThatClubsRank() {
        File(data, "Club/contributorRank.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"more":false,"offset":1,"rank":[
              {"uid":"u2","score":80,"user":{"uid":"u2","nickname":"小明"}}]}}"""
        )
        val view = FansGroupFundInformation(activity)
        view.bindClubInfo(ClubInfo().apply { club_id = "c1"; anchor_uid = "a1" })
        repeat(300) {
            if (view.text(R.id.fans_group_fund_first_rank_name) == "小明") return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("小明", view.text(R.id.fans_group_fund_first_rank_name))

        // The row is used again for another club: its contributors are asked for, not c1's shown.
        fun askedForC2() = backend.requests().any { it.path == "/Club/contributorRank" && it.query.contains("club_id=c2") }
        view.bindClubInfo(ClubInfo().apply { club_id = "c2"; anchor_uid = "a2" })
        repeat(300) {
            if (askedForC2()) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(askedForC2())
    }

    @Test
    fun longFundAmountsAreShortenedAndGreyModeWins() {
        val view = FansGroupFundInformation(activity)
        fun fund(balance: Long, available: Long) = ClubFundBean().apply {
            fund = ClubFundBean.Fund().apply { this.balance = balance; available_balance = available }
        }

        view.bindFund(fund(123456789, 12345678))
        assertEquals("1亿", view.text(R.id.fund_pool_number))
        assertEquals("12345678", view.text(R.id.available_fund_number))
        assertEquals(Color.parseColor("#B44CFF"), view.findViewById<TextView>(R.id.fund_pool_number).currentTextColor)
        // No tips keep the line's space but hide it.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.fund_tips).visibility)

        view.setColorMode(2)
        view.bindFund(fund(1234567890, 50).apply { fund.available_balance_tips = "明日可领" })
        assertEquals("12亿", view.text(R.id.fund_pool_number))
        assertEquals("明日可领", view.text(R.id.fund_tips))
        assertEquals(Color.parseColor("#919191"), view.findViewById<TextView>(R.id.available_fund_number).currentTextColor)
    }

    @Test
    fun newsFooterShowsTheFirstNewsAndTheExpiryOnlyWhenExpanded() {
        val view = FansGroupBottomView(activity)
        val container = view.findViewById<View>(R.id.fans_group_bottom_container)
        val date = view.findViewById<TextView>(R.id.date_text)

        // Collapsed with no news, the bar is hidden.
        view.setNews(null)
        view.setState(0)
        assertEquals(View.INVISIBLE, container.visibility)
        assertEquals(View.GONE, date.visibility)

        view.setNews(listOf(ClubNews().apply {
            text = "加入了真爱团"
            user_info = AuchorBean().apply { nickname = "小红" }
        }))
        view.setState(1)
        view.setDate("2026-01-02 10:00:00")
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(View.VISIBLE, date.visibility)
        assertEquals("到期：2026/01/02", date.text.toString())
        val switcher = view.findViewById<android.widget.ViewSwitcher>(R.id.view_switch)
        assertEquals("小红", switcher.currentView.text(R.id.news_name_text))
        assertEquals("加入了真爱团", switcher.currentView.text(R.id.news_text))
    }

    @Test
    fun assistsRankRowShowsMedalOrNumberAndOpensTheMembersPage() {
        val row = FansGroupAssistsRankItemView(activity)
        row.bind(4, null)
        assertEquals("05", row.text(R.id.rank_text))
        assertEquals("虚位以待", row.text(R.id.name_text))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.empty_prompt_text).visibility)
        // An empty place opens nothing.
        row.performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        row.bind(0, ContributorWithClubBean.ContributorRankMember().apply {
            uid = "u7"
            score = 42
            user = AuchorBean().apply { this.uid = "u7"; nickname = "小蓝" }
        })
        assertEquals("", row.text(R.id.rank_text))
        assertEquals("小蓝", row.text(R.id.name_text))
        assertEquals("积分 42", row.text(R.id.score_text))
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.empty_prompt_text).visibility)
        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalActivity::class.java.name, started.component!!.className)
        assertEquals("u7", started.getStringExtra("userid"))
    }
}
