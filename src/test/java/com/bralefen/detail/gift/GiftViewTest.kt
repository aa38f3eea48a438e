package com.bralefen.detail.gift

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.GiftPropertyModel
import com.bralefen.detail.gift.model.list.Category
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's old gift panel: a gift picked in its pages goes through the select chain, a send through the send chain to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftViewTest {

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

    private var shown: GiftView? = null

    @After
    fun closeAndLogOut() {
        shown?.let {
            it.giftPagerView.enterLandscape()
            it.destroy()
        }
        HostSpecifiedGiftListFilter.setGiftViewRef(null)
        UserUtilsLite.accountPrefs().edit().clear().commit()
    }

    private fun gift(id: String, level: Int) = GiftModel().apply {
        giftid = id; giftname = "gift-$id"; amount = 10; platform = "1"
        property = GiftPropertyModel().apply { this.level = level }
    }

    private fun panel(vararg giftList: GiftModel): GiftView {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GiftView(activity)
        shown = view
        activity.setContentView(view)
        val gifts = Category().apply {
            category_id = "c1"; name = "礼物"; giftModels = giftList.toMutableList()
        }
        val list = GiftListBean().apply { this.category = arrayListOf(gifts) }
        list.processPortList(8)
        view.showGift(list, 1, AuchorBean().apply { uid = "a1" }, "live1")
        repeat(3) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return view
    }

    private fun items(group: View): List<GiftBaseItemView> = when (group) {
        is GiftBaseItemView -> listOf(group)
        is ViewGroup -> (0 until group.childCount).flatMap { items(group.getChildAt(it)) }
        else -> emptyList()
    }

    private fun sent(giftId: String) = backend.requests().any { it.path == "/WALLET/SEND_GIFT" && it.body.contains(giftId) }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aPickedGiftIsSentToTheAnchorThroughTheChains() {
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        File(data, "WALLET").mkdirs()
        File(data, "WALLET/SEND_GIFT.json").writeText("""{"errno":0,"data":{}}""")
        val view = panel(gift("g1", 0))
        val send = view.findViewById<View>(R.id.old_gift_send)
        assertFalse(send.isEnabled)

        items(view).first { it.giftModel?.giftid == "g1" }.performClick()
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { sent("g1") }
        assertTrue(sent("g1"))
    }

    @Test
    fun aGiftWithoutPropertiesIsPickedAndSent() {
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        File(data, "WALLET").mkdirs()
        File(data, "WALLET/SEND_GIFT.json").writeText("""{"errno":0,"data":{}}""")
        val view = panel(gift("g3", 0).apply { property = null })

        items(view).first { it.giftModel?.giftid == "g3" }.performClick()
        val send = view.findViewById<View>(R.id.old_gift_send)
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { sent("g3") }
        assertTrue(sent("g3"))
    }

    @Test
    fun aPrivilegeGiftAboveTheUsersLevelIsNotSent() {
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        val view = panel(gift("g2", 99).apply { property.privilege = 1 })
        items(view).first { it.giftModel?.giftid == "g2" }.performClick()
        view.findViewById<View>(R.id.old_gift_send).performClick()
        Thread.sleep(200)
        assertFalse(sent("g2"))
    }
    @Test
    fun theBackpackSearchListsTheProxySentUsersAndPicksOneAsReceiver() {
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        File(data, "WALLET").mkdirs()
        File(data, "WALLET/PROXY_SENT_RECORDS.json").writeText(
            """{"errno":0,"data":{"list":[{"pay_for_userinfo":{"uid":"u7","nickname":"Ann"},"num":"3"}],"offset":1,"more":false}}""")
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val view = panel(gift("g3", 0))
        val search = view.findViewById<BackpackSearchView>(R.id.old_gift_backpack_search)
        view.backpackManager.setSearchVisible(true, view.panelView)
        search.refresh()
        waitUntil { search.adapter.count > 0 }
        val row = search.adapter.getView(0, null, search.listView)
        row.findViewById<View>(R.id.search_item_select).performClick()
        assertTrue(view.selectedAuchor.uid == "u7")
        assertTrue(search.visibility == View.GONE && view.panelView.visibility == View.VISIBLE)
    }
}
