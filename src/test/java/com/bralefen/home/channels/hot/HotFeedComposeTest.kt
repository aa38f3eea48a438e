package com.bralefen.home.channels.hot

import org.junit.Before
import com.bralefen.standin.ComposeFrames
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The hot list's live cards drawn in Compose: a live feed's card and the two-room row take taps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotFeedComposeTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        return controller.setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun liveFeed(style: Int, name: String, location: String) = BaseFeed.fromJSON(JSONObject(
        """{"type":1,"feed_style":$style,"author":{"nickname":"$name"},""" +
            """"feed":{"relateid":"r1","title":"晚间歌会","image":"c.png","location":"$location","is_big":false}}"""
    )) as LiveFeed

    @Test
    fun liveFeedCardIsDrawnFromTheFeedAndATapOpensIt() {
        val activity = activity()
        val grid = liveFeed(1, "小鱼", "北京").toHotFeedGrid(ignoreLocations = listOf("北京"))
        assertEquals("", grid.location)
        assertEquals(1, grid.feed_style)

        var clicks = 0
        val view = ComposeView(activity)
        view.setContent { HotLiveFeedCompose(grid, FrameLayout(activity), onClick = { clicks++ }, isTop = true) }
        activity.setContentView(view)
        idle()
        assertTrue(view.childCount > 0 && view.height > 0)

        tap(view, view.width / 2f, view.height / 2f)
        assertEquals(1, clicks)
    }

    @Test
    fun voiceRoomRowReportsTheSideTapped() {
        val activity = activity()
        val taps = mutableListOf<HotVoiceRoomFeed2026ViewHolder.ClickPosition>()
        val holder = HotVoiceRoomFeed2026ViewHolder.create(FrameLayout(activity), object : HotVoiceRoomFeed2026ViewHolder.Listener {
            override fun onItemClick(clickPosition: HotVoiceRoomFeed2026ViewHolder.ClickPosition, adapterPosition: Int) {
                taps += clickPosition
            }
        })
        activity.setContentView(holder.itemView)
        val left = liveFeed(2, "左", "").toHotFeedGrid()
        val right = liveFeed(2, "右", "").toHotFeedGrid()
        holder.bind(0, HotVoiceRoomFeed2026(left, right, ""))
        idle()
        val view = holder.itemView
        assertTrue(view.height > 0)

        // The row is 1.745 times as wide as it is tall, drawn from the top.
        val middle = view.width / 1.745f / 2f
        tap(view, view.width * 0.25f, middle)
        tap(view, view.width * 0.75f, middle)
        assertEquals(
            listOf(HotVoiceRoomFeed2026ViewHolder.ClickPosition.LEFT, HotVoiceRoomFeed2026ViewHolder.ClickPosition.RIGHT),
            taps
        )
    }
}
