package com.bralefen.detail.gift

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.giftnew.manager.HeartBeatGiftManager
import com.bralefen.push.bean.TimeGiftInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift panel's cell shows the gifts that the backend lists: names, prices and locks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftItemViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"5","category":[{"category_id":"c1","name":"hot","gift":["g1","g2"]}],
                "gifts":[{"giftid":"g1","giftname":"rose","amount":10,"property":{"desctop":"玫瑰","desc":"10豆"}},
                         {"giftid":"g2","giftname":"castle","amount":500,"property":{"desc":"500豆","is_lock_gift":1}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun fetchList(): GiftListBean {
        val list = AtomicReference<GiftListBean>()
        GiftManagerKT.getGiftList("test", 31, object : GiftManagerCache.GetGiftListBeanCallBack {
            override fun onGiftListBean(giftListBean: GiftListBean?) = list.set(giftListBean)
            override fun onRepeat(repeat: MutableList<GiftCustomRepeatBean>?) {}
            override fun onFailure() {}
        }, false)
        repeat(500) {
            if (list.get() != null) return list.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return list.get()
    }

    private fun GiftItemView.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listedGiftShowsItsTitleAndPrice() {
        val gifts = fetchList().category[0].giftModels
        val cell = GiftItemView(RuntimeEnvironment.getApplication())
        cell.bindGift(gifts[0], false, false, false, false)

        assertEquals("玫瑰", cell.text(R.id.tv_gift_name))
        assertEquals("10豆", cell.text(R.id.tv_unit))
        assertEquals(View.VISIBLE, cell.giftIconView.visibility)
        assertEquals(1f, cell.giftIconView.alpha)
        assertEquals("g1", cell.giftModel.giftid)
    }

    @Test
    fun lockedGiftWithoutUnlockIsDimmedUntilTheServerUnlocksIt() {
        val locked = fetchList().category[0].giftModels[1]
        val cell = GiftItemView(RuntimeEnvironment.getApplication())
        cell.bindGift(locked, false, false, false, false)

        assertEquals(0.35f, cell.giftIconView.alpha)
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.iv_lock_tag_icon).visibility)
        assertTrue(locked.isLocked)
        // with no own title the cell names the price
        assertEquals("500", cell.text(R.id.tv_gift_name))

        HeartBeatGiftManager.updateUnlockInfos(arrayListOf(TimeGiftInfo("g2", 0L, Long.MAX_VALUE)))
        try {
            cell.bindGift(locked, false, false, false, false)
            assertEquals(1f, cell.giftIconView.alpha)
            assertEquals(View.GONE, cell.findViewById<View>(R.id.iv_lock_tag_icon).visibility)
            assertFalse(locked.isLocked)
        } finally {
            HeartBeatGiftManager.updateUnlockInfos(null)
        }
    }
}
