package com.bralefen.subfeed

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryRoomSource
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.staggeredfeed.sub.feed2.GameChatRoomFeedListFragment
import com.bralefen.standin.TestLooper.idleUntil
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

/** The game team's "more chat rooms" page lists the chat rooms of its rank; a room opens the watch screen. */
@RunWith(RobolectricTestRunner::class)
class GameChatRoomFeedListActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","sn":"s1","title":"开黑房"}},""" +
                    """{"type":1,"author":{"nickname":"阿雅"},"feed":{"relateid":"r2","sn":"s2","title":"组队房"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun theListShowsTheRoomsOfItsRankAndARoomOpensTheWatchScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        GameChatRoomFeedListActivity.start(context, HjFeedCategoryRoomSource("tag_game_chat", "chat", "更多聊天室"), "game", "更多")
        val intent: Intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val activity = Robolectric.buildActivity(GameChatRoomFeedListActivity::class.java, intent).setup().visible().get()
        val page = { activity.supportFragmentManager.fragments.firstOrNull() as? GameChatRoomFeedListFragment }
        val rows = { page()?.recyclerWrapper?.getRecyclerView() }
        idleUntil { (rows()?.childCount ?: 0) >= 2 }

        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && ((it.query ?: "") + (it.body ?: "")).contains("tag_game_chat") })
        val rv: RecyclerView = rows()!!
        val cell = rv.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.width / 2f, cell.height / 2f, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cell.width / 2f, cell.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ActivityJumpCenter.WATCH_SCREEN, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRecreatedPageKeepsItsListInItsContainer() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        GameChatRoomFeedListActivity.start(context, HjFeedCategoryRoomSource("tag_game_chat", "chat", "更多聊天室"), "game", "更多")
        val intent: Intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val page = Robolectric.buildActivity(GameChatRoomFeedListActivity::class.java, intent).setup().recreate().get()
        val lists = page.supportFragmentManager.fragments.filterIsInstance<GameChatRoomFeedListFragment>()
        assertEquals(1, lists.size)
        assertEquals(lists.single().id, (lists.single().requireView().parent as View?)?.id)
    }
}
