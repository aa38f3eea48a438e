package com.bralefen.giftnew.manager.center.backpack

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.data.BackpackPanelData
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackPagerItemView
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackViewPager
import com.bralefen.giftnew.manager.center.backpack.search.BackpackSearchView
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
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

/** The backpack tab: an item used on another user's behalf, picked from the proxy-sent list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackpackViewTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "WALLET").mkdirs()
            File(data, "WALLET/BACKPACK_LIST.json").writeText(
                """{"errno":0,"errmsg":"","data":{"totalnum":1,
                     "category":[{"category_id":2,"name":"礼物","version":"1","item":["a"]}],
                     "item_list":{"a":{"item_id":21,"name":"代送券","icon":"","need_anchor_uid":1,
                                       "business":"support_pay_for_another","user_property":{"free_num":2}}}}}""")
            File(data, "WALLET/PROXY_SENT_LIST.json").writeText(
                """{"errno":0,"errmsg":"","data":{"offset":1,"more":false,
                     "list":[{"num":"3","pay_for_userinfo":{"uid":"u9","nickname":"小明","avatar":"","level":5}}]}}""")
            File(data, "WALLET/BACKPACK_USE.json").writeText("""{"errno":0,"errmsg":"","data":{"use_number":"1"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun signIn() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "me1").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 500) {
            idle()
            Thread.sleep(10)
        }
    }

    private fun requests(path: String) = backend.requests().filter { it.path.endsWith(path) }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1600)
        idle()
    }

    private fun firstItem(tab: BackpackView): View? {
        val pager = tab.findViewById<BackpackViewPager>(R.id.backpack_panel_pager)
        val page = (0 until pager.childCount).map { (pager.getChildAt(it) as BackpackPagerItemView).recyclerView }
            .firstOrNull { it.tag == pager.currentItem } ?: return null
        layout(tab)
        return page.getChildAt(0)
    }

    @Test
    fun itemIsUsedForTheUserPickedFromTheProxySentList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tab = BackpackView(activity)
        activity.setContentView(tab)
        idle()
        tab.setPanelData(BackpackPanelData().apply {
            platform = 1
            feedId = "live1"
            setLiveAuthor(AuchorBean().apply { uid = "host1" })
        })
        tab.setPanelVisible(true)
        tab.onResume()
        waitFor { firstItem(tab) != null }

        firstItem(tab)!!.performClick()
        idle()
        val proxy = tab.findViewById<View>(R.id.backpack_proxy_button)
        assertEquals(View.VISIBLE, proxy.visibility)
        proxy.performClick()
        val search = tab.findViewById<BackpackSearchView>(R.id.backpack_search_view)
        val list = search.findViewById<ListView>(R.id.JT)
        waitFor { list.adapter != null && list.adapter.count > list.headerViewsCount + list.footerViewsCount }
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals(1, requests("/WALLET/PROXY_SENT_LIST").size)

        layout(tab)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.tT) != null }
        assertEquals("小明", row.findViewById<TextView>(R.id.Ca0).text.toString())
        row.findViewById<View>(R.id.tT).performClick()
        idle()
        assertEquals(View.INVISIBLE, search.visibility)
        assertEquals("代送", tab.findViewById<TextView>(R.id.backpack_action_label).text.toString())

        tab.findViewById<View>(R.id.backpack_send_area).performClick()
        waitFor { requests("/WALLET/BACKPACK_USE").isNotEmpty() }
        val body = requests("/WALLET/BACKPACK_USE").single().body
        assertTrue(body, body.contains("item_id=21") && body.contains("payfor_uid=u9") && body.contains("hostuid=host1"))
    }
}
