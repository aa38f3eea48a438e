package com.prinono.zego.subscript

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's activity badges: fetched from the room config and merged in the carousel's order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchSubscriptViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ACTIVITY/LIVE_ROOM_CONFIG.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","time":100,"data":{
                   "icon_list":[{"activity_id":1,"title":"a"},{"activity_id":2,"title":"b","author_set":true}],
                   "user_icon":[{"activity_id":3,"title":"c"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun newViewModel(): WatchSubscriptViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApplication.init(app)
        return WatchSubscriptViewModel("relate1", "room1", "anchor1", app)
    }

    @Test
    fun roomConfigIconsAreMergedWithTheAuthorIconLast() {
        val vm = newViewModel()
        vm.loadLiveConfig()
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.iconListState.value.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf(1, 3, 2), vm.iconListState.value.map { it.activity_id })
        val sent = backend.requests().last { it.path == "/ACTIVITY/LIVE_ROOM_CONFIG" }
        assertTrue(sent.query, sent.query.contains("author=anchor1") && sent.query.contains("relateid=relate1"))
    }

    @Test
    fun worldRedPacketShowsItsAmountAndCountdown() {
        val vm = newViewModel()
        vm.showOrUpdateWorldRedPacket(WorldRedPacketItemBean().apply { amount = 30000; openTimeOffset = 12 })
        shadowOf(Looper.getMainLooper()).idle()
        val icon = vm.iconListState.value.single { it.isWorldRedPacket }
        assertEquals("3万", icon.worldRedPacketText)
        assertEquals("12s", icon.worldRedPacketTimeText)
    }
}
