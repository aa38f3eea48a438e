package com.bralefen.profile.me

import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.dispatch.ActivityH5Inner
import com.bralefen.main.MainActivity
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.HostLevelView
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

/**
 * The me tab: opened from the main screen's tab bar, it asks the backend for the user, the wallet,
 * the knight group, the medals, the gift rank and the status, and shows them; its head opens the
 * user's personal page, which loads the user's profile.
 */
@RunWith(RobolectricTestRunner::class)
class MeFragmentNewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun answer(path: String, json: String) =
                File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
            answer("Login/USER_INFO", """{"errno":0,"errmsg":"","data":{"uid":"77","nickname":"小红","signature":"你好","charmlevel":5,"level":3}}""")
            answer("WALLET/GET_WALLET", """{"errno":0,"errmsg":"","data":{"account":{"uid":"77","balance":12345,"voucher_balance":6}}}""")
            answer("KnightGroup/myClubInfo", """{"errno":0,"errmsg":"","data":{"clubInfo":{"clubId":9,"clubName":"星河团"}}}""")
            answer("AchievementWall/MEDAL_LIST", """{"errno":0,"errmsg":"","data":{"list":[{"name":"a","icon":""},{"name":"b","icon":""}]}}""")
            answer("USER/ME_STATUS", """{"errno":0,"errmsg":"","data":{"status":"直播中"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun meTabShowsTheUserWalletGroupMedalsAndStatusFromTheBackend_itsHeadOpensTheProfile() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "77").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        main.switchToTab(3)
        val me = main.getCurrentFragment() as MeFragmentNew
        val view = me.requireView()
        val status = view.findViewById<TextView>(R.id.me_status_text)
        val medals = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.achievement_list)
        idleUntil { status.text.isNotEmpty() && (medals.adapter?.itemCount ?: 0) > 0 }

        assertEquals("直播中", status.text.toString())
        assertEquals("小红", view.findViewById<TextView>(R.id.title_name).text.toString())
        assertEquals("余额 1.2万 · 代金券 6", view.findViewById<TextView>(R.id.account_balance).text.toString())
        assertEquals(2, medals.adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.knight_group_level).visibility)
        assertEquals("星河团", view.findViewById<TextView>(R.id.knight_group_level_name).text.toString())
        val paths = backend.requests().map { it.path }
        assertTrue(paths.toString(), paths.containsAll(listOf("/Login/USER_INFO", "/WALLET/GET_WALLET",
            "/KnightGroup/myClubInfo", "/AchievementWall/MEDAL_LIST", "/RANK/GIFT_RANK", "/USER/ME_STATUS")))
        assertTrue(backend.requests().first { it.path == "/Login/USER_INFO" }.body!!.contains("uid=77"))

        view.findViewById<View>(R.id.me_info_container).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("77", intent.getStringExtra(PersonalActivity.EXTRA_USER_ID))
        val page = Robolectric.buildActivity(PersonalActivity::class.java, intent).setup().get()
        idleUntil { page.window.decorView.findViewWithTextOrNull("小红") != null }
        assertTrue(page.window.decorView.findViewWithTextOrNull("你好") != null)
    }

    private fun View.findViewWithTextOrNull(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }

    /** A web entry of the me page (帮助反馈) opens its page in the web screen. */
    @Test
    fun aWebEntryOpensItsPageInTheWebScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.feedback).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val web = Robolectric.buildActivity(ActivityH5Inner::class.java, intent).setup().get()
        val page = web.findViewById<android.view.ViewGroup>(R.id.db3).getChildAt(0) as android.webkit.WebView
        assertTrue(page.url, page.url!!.contains("/h5/HELP"))
    }

    @Test
    fun aPositiveUnreadCountOwnsTheMessageBadgeAndDotsWaitUntilItIsGone() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        val me = main.getCurrentFragment() as MeFragmentNew
        val button = me.requireView().findViewById<MeBtnView>(R.id.me_message_btn)
        val dot = button.getChildAt(button.childCount - 2)
        val number = button.getChildAt(button.childCount - 1) as TextView

        me.setUnreadCount(120)
        me.showMsgIndicator(false)
        assertEquals(View.VISIBLE, number.visibility)
        assertEquals("99+", number.text.toString())

        me.setUnreadCount(0)
        assertEquals(View.GONE, number.visibility)
        me.showMsgIndicator(true)
        assertEquals(View.VISIBLE, dot.visibility)
    }
}
