package com.bralefen.home.channels.hot

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.play.BralefenPlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The feed's preview player: the first playable card on screen plays, one at a time, players come back to the pool. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StaggeredLiveAutoPlayControllerTest {

    class Card(view: View, private val playable: Boolean) : RecyclerView.ViewHolder(view), AutoPlayVh {
        var player: BralefenPlayView? = null
        override fun attachPlayView(pool: Pools.Pool<BralefenPlayView>) {
            player?.let { pool.release(it) }
            player = null
        }
        override fun startPlayback(pool: Pools.Pool<BralefenPlayView>, onPlayStop: () -> Unit) {
            player = pool.acquire()
        }
        override fun isPlaying() = player != null
        override fun canAutoPlay() = playable
    }

    @Test
    fun firstPlayableCardPlaysAndPauseReturnsThePlayer() {
        val context = RuntimeEnvironment.getApplication()
        val cards = mutableListOf<Card>()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<Card>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    Card(View(context).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }, cards.size != 0)
                        .also { cards += it }
                override fun onBindViewHolder(holder: Card, position: Int) {}
                override fun getItemCount() = 5
            }
            measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            layout(0, 0, 100, 300)
        }
        var resumed = false
        val controller = StaggeredLiveAutoPlayController(context) { resumed }
        controller.attach(list)

        controller.autoPlay()
        assertFalse(cards.any { it.isPlaying() })

        resumed = true
        controller.autoPlay()
        assertEquals(listOf(false, true, false), cards.take(3).map { it.isPlaying() })

        val player = cards[1].player
        controller.pause()
        assertFalse(cards[1].isPlaying())
        assertSame(player, controller.acquire())
        assertTrue(controller.release(player!!))
    }
}
