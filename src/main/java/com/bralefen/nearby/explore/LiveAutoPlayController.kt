/*
 * Drives muted autoplay of one live preview at a time in a RecyclerView. Once attached, it
 * re-checks the children when scrolling settles or after a layout. It then plays the first
 * AutoPlayHelper whose top lies within one screen height of the list and whose feed has not been
 * played or barred from playing in lists. A single BralefenPlayView is created lazily and moved
 * between items. When it renders a first frame, the feed's relateid is recorded and a stop is
 * scheduled after playTime, and items that are detached or recycled are stopped.
 */
package com.bralefen.nearby.explore

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.play.BralefenPlayView
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.DisplayUtils

class LiveAutoPlayController @JvmOverloads constructor(val playTime : Long =8 * 1000L) : RecyclerView.OnScrollListener() , RecyclerView.RecyclerListener,RecyclerView.OnChildAttachStateChangeListener {
    companion object;

    /**
     * Forwards player events to whichever helper is current; buffering events are posted to the UI
     * thread before they reach it.
     */
    inner class PlayListener() : BralefenPlayView.OnPlayStateListener {
        override fun onPlayFirstFrame() {
            playingHelper?.let { helper ->
                helper.onPlayFirstFrame()
                helper.getFeed()?.apply {
                    relateid?.let {
                        playedIds.add(it)
                    }

                }
                // The stop timer starts only at the first frame, so playTime (8 s by default)
                // counts from rendered video, not from loading.
                handler.postDelayed(stopRunnable, playTime)
            }
        }

        override fun onProgress(total: Int, progress: Int) {

        }

        override fun onBufferingStart() {
            ThreadUtils.runOnUiThread{
                playingHelper?.onBufferingStart()
            }
        }

        override fun onBufferingStop() {
            ThreadUtils.runOnUiThread{
                playingHelper?.onBufferingStop()
            }
        }

        override fun onError(what: Int, extra: Int) {
            playingHelper?.onError(what, extra)
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {

        }

        override fun onSeekCompelete() {

        }

        override fun onPlayCompelete() {
            playingHelper?.onPlayComplete()
        }
    }

    private var recyclerView: RecyclerView? = null

    /**
     * relateids that reached a first frame. playVisibleItem skips them, so each feed autoplays
     * once until clearPlayedIds empties this set.
     */
    private val playedIds : MutableSet<String> = HashSet()

    private var playingHelper: AutoPlayHelper? = null

    private var player: BralefenPlayView? = null

    private val handler = Handler(Looper.getMainLooper())

    private val screenHeight = DisplayUtils.getScreenHeight()
    private val playListener = PlayListener()

    private var visibleTop = -screenHeight

    private var visibleBottom = screenHeight

    private var autoPlayEnabled : Boolean = true

    private val stopRunnable = Runnable {
        playingHelper?.stopPlay(true)
    }

    /**
     * Only one player is reused across items, so the listener and mute setting are applied once
     * here.
     */
    private fun createPlayer(context : Context) : BralefenPlayView {
        return BralefenPlayView(context).apply {
            setRenderMode(0)
            setOnPlayStateListener(playListener)
            setMute(true)
        }
    }

    /**
     * Reuses the existing player after removing it from its previous parent, since a view can have
     * only one parent, or creates it on first use. Any pending stop for the earlier item is
     * cancelled, and a new one is scheduled only at first frame.
     */
    private fun startPlay(target : AutoPlayHelper) {
        val playView = player?.also {
            it?.parent?.let { parent ->
                if (parent is ViewGroup) {
                    parent.removeView(it)
                }
            }
        } ?: createPlayer(target.context).apply {
            player = this
        }
        target.attachPlayView(playView)
        playingHelper = target
        handler.removeCallbacks(stopRunnable)
    }

    /**
     * Recycled items and detached items stop with false, whereas the timed stop passes true.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is AutoPlayHelper) {
            holder.stopPlay(false)
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        val target = recyclerView?.getChildViewHolder(view)
        if (target is AutoPlayHelper) {
            target.stopPlay(false)
        }
    }

    override fun onChildViewAttachedToWindow(view: View) {

    }

    /**
     * Attaching the same list again does nothing. A different list first has the listeners removed
     * from the previous one, and setRecyclerListener replaces any recycler listener the new list
     * already had.
     */
    fun attachTo(recyclerView : RecyclerView) {
        if (this.recyclerView == recyclerView) {
            return
        }
        detachRecyclerView()
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(this)
        recyclerView.addOnChildAttachStateChangeListener(this)
        recyclerView.setRecyclerListener(this)
    }

    /**
     * With screenHeight 2000, a child whose top is -500 or 1999 counts as visible, but a child
     * whose top is 2000 does not.
     */
    fun isInVisibleRange(child : View) : Boolean {
        val top = child.top
        return top in visibleTop until visibleBottom
    }

    /**
     * Walks children in layout order. If the current helper is reached while still playing,
     * nothing changes. Otherwise the first eligible child starts and the loop ends; ineligible
     * helpers before it are stopped, later children are left alone, and children with no feed are
     * skipped.
     */
    fun playVisibleItem(recyclerView : RecyclerView) {
        if (!autoPlayEnabled) {
            return
        }
        val visibleCount = recyclerView.childCount
        "onScrollStateChanged: $visibleCount"
        for (i in 0 until visibleCount) {
            val childView = recyclerView.getChildAt(i)
            val child = recyclerView.getChildViewHolder(childView)
            if (child is AutoPlayHelper) {
                if (playingHelper == child && child.isPlaying()) {
                    return
                }
                val childFeed = child.getFeed()
                if (childFeed == null) {
                    continue
                }
                if (isInVisibleRange(childView) && !playedIds.contains(childFeed.relateid) && !childFeed.prohibit_play_in_list) {
                    startPlay(child)
                    break
                }else {
                    child.stopPlay()
                }
            }
        }
    }

    fun clearPlayedIds() {
        playedIds.clear()
    }

    fun detachRecyclerView() {
        recyclerView?.apply {
            removeOnScrollListener(this@LiveAutoPlayController)
            removeOnChildAttachStateChangeListener(this@LiveAutoPlayController)
            setRecyclerListener(null)
        }
        recyclerView = null
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playVisibleItem(recyclerView)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView reports a 0,0 scroll after a layout changes the visible range; posting
        // defers the check until that layout pass has finished.
        if (dx == 0 && dy == 0) {
            recyclerView.post {
                playVisibleItem(recyclerView)
            }
        }
    }
}
