package com.bralefen.detail.gift

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.detail.watch.live.biz.LiveGiftDiscountManager
import com.bralefen.imgift.manager.center.gift.ImChatGiftRecycleView
import com.bralefen.imgift.view.ImChatGiftItemView
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift list cache against the backend stand-in: fetch, hold, look up, fail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftManagerCacheTest {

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

        private fun answer(text: String) {
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private class Result : GiftManagerCache.GetGiftListBeanCallBack {
        val list = AtomicReference<GiftListBean>()
        val failed = AtomicReference<Boolean>()
        override fun onGiftListBean(giftListBean: GiftListBean?) = list.set(giftListBean)
        override fun onRepeat(repeat: MutableList<GiftCustomRepeatBean>?) {}
        override fun onFailure() = failed.set(true)
        fun await() {
            repeat(500) {
                if (list.get() != null || failed.get() != null) return
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }

    @Test
    fun listIsFetchedHeldAndIndexedById() {
        answer("""{"errno":0,"errmsg":"","data":{"version":"3","category":[{"category_id":"c1","name":"hot","gift":["g1","g2"]}],
            "gifts":[{"giftid":"g1","giftname":"rose"},{"giftid":"g2","giftname":"car"}]}}""")
        val first = Result()
        GiftManagerKT.getGiftList("test", 7, first, false)
        first.await()
        val list = first.list.get()
        assertNotNull(list)
        assertEquals(listOf("g1", "g2"), list.category[0].giftModels.map { it.giftid })
        assertEquals("car", GiftManagerCache.getInstance().getGiftModel(7, "g2").giftname)
        assertEquals("c1", GiftManagerCache.getInstance().getGiftModel("g1").categoryID)

        // a second ask is answered from memory, without a request
        val sent = backend.requests().size
        val second = Result()
        GiftManagerKT.getGiftList("test", 7, second, true)
        assertSame(list, second.list.get())
        assertEquals(sent, backend.requests().size)
    }

    @Test
    fun refusedListReportsFailure() {
        answer("""{"errno":500,"errmsg":"busy","data":{}}""")
        val result = Result()
        GiftManagerKT.getGiftList("test", 9, result, false)
        result.await()
        assertEquals(true, result.failed.get())
        assertNull(GiftManagerCache.getInstance().getCachedGiftList(9))
    }

    @Test
    fun registeredListenerHearsEachNewVersion() {
        answer("""{"errno":0,"errmsg":"","data":{"version":"1","category":[]}}""")
        val versions = java.util.Collections.synchronizedList(mutableListOf<String>())
        GiftManagerCache.getInstance().registerGiftUpdate("test", 11, object : GiftBaseCache.GiftUpdateCallBack {
            override fun onGiftUpdated(platform: Int, bean: GiftListBean?) { versions.add(bean!!.version) }
            override fun onGiftUpdateFailed(platform: Int) {}
        })
        waitFor { versions.size == 1 }
        answer("""{"errno":0,"errmsg":"","data":{"version":"2","category":[]}}""")
        GiftManagerKT.updateGiftWithCheck("test", 11, null)
        waitFor { versions.size == 2 }
        assertEquals(listOf("1", "2"), versions.toList())
    }

    @Test
    fun theImGiftGridShowsVideoCellsForTheVideoCallSource() {
        answer("""{"errno":0,"errmsg":"","data":{"version":"1","category":[{"category_id":"5","name":"video","gift":["g1"]}],
            "gifts":[{"giftid":"g1","giftname":"rose"}]}}""")
        val result = Result()
        GiftManagerKT.getGiftList("test", 26, result, false)
        result.await()
        val grid = ImChatGiftRecycleView(RuntimeEnvironment.getApplication(), null)
        val adapter = grid.adapter!!
        // the grid's "categoryId" is the panel's source type: 26 is the video-call panel's
        grid.setCategoryId(26)
        grid.setGifts(result.list.get().category[0].giftModels)
        assertTrue(adapter.onCreateViewHolder(grid, adapter.getItemViewType(0)).itemView is GiftVideoItemView)
        grid.setCategoryId(5)
        assertTrue(adapter.onCreateViewHolder(grid, adapter.getItemViewType(0)).itemView is ImChatGiftItemView)
        GiftManagerCache.getInstance().clearCache()
    }

    @Test
    fun roomDiscountJobReadsAnEmptyHalfWhereNoListOrNoHalfIsHeld() {
        answer("""{"errno":0,"errmsg":"","data":{"version":"1","category":[]}}""")
        val flags = mutableListOf<Int>()
        val manager = LiveGiftDiscountManager(
            { platform -> GiftBaseCache.getGiftHalfBean(platform) },
            { platform, done -> Result().apply { GiftManagerKT.getGiftList("test", platform, this, false); await() }.let { done(it.list.get() != null) } },
            { true },
            { half -> flags.add(half.halfFlag) }
        )
        // before the load no list is held, after it the list has no half: both apply "no mark"
        manager.selectPlatform(13)
        assertEquals(listOf(-1, -1), flags)
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
