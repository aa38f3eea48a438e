package com.bralefen.home.channels.hot

import android.content.Context
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.play.BralefenPlayView

/**
 * Plays the live preview of one card in a feed list: when the list comes to rest (and the screen
 * allows playing, see shouldPlayOnResume), the first card on screen that can auto-play
 * ([AutoPlayVh]) and shows at least half of itself starts playing; the card playing before stops.
 * The controller is also the cards' pool of players: a stopped player is kept for the next card
 * (at most [MAX_IDLE_PLAYERS]), others are released.
 */
class StaggeredLiveAutoPlayController(
    private val context: Context,
    private val shouldPlayOnResume: () -> Boolean,
) : Pools.Pool<BralefenPlayView> {

    companion object {
        const val MAX_IDLE_PLAYERS = 2
    }

    private val idlePlayers = ArrayList<BralefenPlayView>()
    private var recyclerView: RecyclerView? = null
    private var playing: AutoPlayVh? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlay()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val current = playing ?: return
            if (current !is RecyclerView.ViewHolder || !isMostlyVisible(recyclerView, current)) {
                pause()
            }
        }
    }

    override fun acquire(): BralefenPlayView =
        if (idlePlayers.isEmpty()) BralefenPlayView(context) else idlePlayers.removeAt(idlePlayers.size - 1)

    override fun release(instance: BralefenPlayView): Boolean {
        instance.stopPlay()
        (instance.parent as? ViewGroup)?.removeView(instance)
        if (idlePlayers.size < MAX_IDLE_PLAYERS && !idlePlayers.contains(instance)) {
            idlePlayers.add(instance)
            return true
        }
        if (!idlePlayers.contains(instance)) {
            instance.release()
        }
        return false
    }

    fun attach(recyclerView: RecyclerView) {
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun isMostlyVisible(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        if (view.parent !== recyclerView || view.height <= 0) {
            return false
        }
        val shown = minOf(view.bottom, recyclerView.height) - maxOf(view.top, 0)
        return shown * 2 >= view.height
    }

    /** Starts the first playable card on screen, unless it is playing already. */
    fun autoPlay() {
        val list = recyclerView ?: return
        if (!shouldPlayOnResume()) {
            return
        }
        var next: AutoPlayVh? = null
        for (i in 0 until list.childCount) {
            val holder = list.getChildViewHolder(list.getChildAt(i))
            if (holder is AutoPlayVh && holder.canAutoPlay() && isMostlyVisible(list, holder)) {
                next = holder
                break
            }
        }
        if (next == null || (next === playing && next.isPlaying())) {
            return
        }
        pause()
        val card: AutoPlayVh = next
        playing = card
        card.startPlayback(this) {
            if (playing === card) {
                playing = null
            }
        }
    }

    /** Stops the card that plays (its player comes back to the pool). */
    fun pause() {
        val current = playing ?: return
        playing = null
        current.attachPlayView(this)
    }

    /** Stops playing, leaves the list and releases the kept players. */
    fun release() {
        pause()
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        idlePlayers.forEach { it.release() }
        idlePlayers.clear()
    }
}
