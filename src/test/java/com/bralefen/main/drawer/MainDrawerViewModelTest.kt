package com.bralefen.main.drawer

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The home drawer's data: load() fills the banners, activities and common functions from the main
 * extend data, and the recent row from the watch history with the watched users' info.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainDrawerViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            write("user/getMainExtendData.json",
                """{"errno":0,"errmsg":"","data":{
                   "banner":{"title":"","values":[{"title":"春日","image":"b.png","target":"https://h5/spring"},{"title":"无图","target":"x"},null]},
                   "icon":{"title":"活动","values":[{"name":"签到","icon":"i.png","url":"https://h5/sign"},null]},
                   "common":{"title":"常用功能","values":[{"name":"钱包","icon":"w.png"}]}}}""")
            write("USER/BATCH_USER_INFO.json",
                """{"errno":0,"errmsg":"","data":[
                   {"user":{"uid":"a1","nickname":"小鱼","avatar":"a1.png"},"living":["live9"]},
                   {"user":{"uid":"a2","nickname":"阿花","avatar":"a2.png"},"publicRoom":{"avatar":"room.png","prname":"花园"}},
                   {"user":{"uid":"a3","nickname":"封禁","forbidden":true}},
                   {"user":{"uid":"a4","nickname":"拉黑","blocked":true}},
                   {"publicRoom":{"prname":"无主"}}]}""")
            backend = TestBackend.start(data)
        }

        private fun write(path: String, text: String) =
            File(data, path).apply { parentFile!!.mkdirs() }.writeText(text)

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun appContext() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadFillsTheDrawerFromTheBackendAndTheWatchHistory() {
        WatchHistoryManager.getInstance().addWatchHistory("live1", "a1", "直播1")
        WatchHistoryManager.getInstance().addWatchHistory("live2", "a2", "直播2")
        val model = MainDrawerViewModel(RuntimeEnvironment.getApplication())

        model.load()
        waitFor { model.uiState.value.recentWatch.isNotEmpty() && model.uiState.value.banners.isNotEmpty() }

        val state = model.uiState.value
        // A banner without an image and a null item are left out.
        assertEquals(listOf("b.png" to "https://h5/spring"), state.banners.map { it.image to it.schema })
        assertEquals("活动", state.activities.title)
        assertEquals(listOf("签到"), state.activities.items.map { it.title })
        assertEquals(listOf("钱包" to ""), state.functions.items.map { it.name to it.schema })
        // The uids of the history go out comma-joined; forbidden, blocked and user-less answers are
        // dropped; a public room's avatar and name come before the user's.
        val request = backend.requests().last { it.path == "/USER/BATCH_USER_INFO" }
        assertEquals("a2,a1", java.net.URLDecoder.decode(request.query, "UTF-8").substringAfter("uids=").substringBefore("&"))
        assertEquals(
            listOf(listOf("a1.png", "小鱼", "a1", "live9"), listOf("room.png", "花园", "a2", null)),
            state.recentWatch.map { listOf(it.avtar, it.name, it.uid, it.liveId) },
        )
    }

    @Test
    fun aFailedUserInfoRequestLeavesTheRecentRowEmpty() {
        WatchHistoryManager.getInstance().addWatchHistory("live1", "a1", "直播1")
        val users = File(data, "USER/BATCH_USER_INFO.json")
        val answer = users.readText()
        users.delete()
        try {
            val model = MainDrawerViewModel(RuntimeEnvironment.getApplication())
            val asked = backend.requests().count { it.path == "/USER/BATCH_USER_INFO" }
            model.load()
            waitFor { model.uiState.value.banners.isNotEmpty() && backend.requests().count { it.path == "/USER/BATCH_USER_INFO" } > asked }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Any>(), model.uiState.value.recentWatch)
        } finally {
            users.writeText(answer)
        }
    }
}
