/*
 * Keeps a guard pendant's settings (text, sub text, offset, hidden, click listener, visibility) so
 * they can be set before the view exists, then creates the view on demand and applies them. Each
 * setter stores its value and forwards it to the view if one is present. A one-second timer counts
 * down to a deadline, pushing the remaining time to the view and, on the main thread, to the
 * listener. When the countdown goes negative, the timer stops and the listener is told to hide it.
 * release tears down the timer and the view.
 */
package com.bralefen.views.lazyholder

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.guard.dialog.holder.VirtualBaseHolder
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.views.live.GuardPendantView
import com.bralefen.virtualimage.view.VirtualImageTextureView
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LazyGuardPendantViewHolder {
    private var pendantView: GuardPendantView? = null
    private var compact: Boolean = false
    private var text: String? = null
    private var subText: String? = null
    private var offset: Int = 0
    private var hidden: Boolean = false
    private var clickListener: GuardPendantView.GuardOnClickListener? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Starts as GONE, so a view created before any setVisibility call is applied as hidden.
     */
    private var visibility: Int = View.GONE
    /**
     * Atomic because it is written on the caller's thread and read on the timer thread; 0 means no
     * countdown.
     */
    private var endTime = AtomicLong(0L)

    /**
     * Text and sub text are applied only when non-null; the other settings are always applied.
     */
    private fun configureView(view: GuardPendantView): GuardPendantView {
        text?.let { view.setText(it) }
        subText?.let { view.setSubText(it) }
        view.setCompact(compact)
        view.setClickListener(clickListener)
        view.setOffset(offset)
        view.visibility = visibility
        return view
    }

    private fun cancelTimers() {
        endTime.set(0L)

        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null
    }

    fun ensureView(container: ViewGroup) {
        "ensureView:$pendantView"
        // Only the first call creates the view; later calls with any container do nothing while a
        // view is held.
        if (pendantView == null) {
            val view = GuardPendantView(container.context)
            container.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            configureView(view)
            pendantView = view
            pendantView?.setHidden(hidden)
        }
    }

    fun getLeftTime(): Long {
        // Returns 0 when there is no view.
        return pendantView?.getLeftTime() ?: 0
    }

    fun getView(): GuardPendantView? {
        return pendantView
    }

    fun getPngArray(): VirtualImageTextureView.PngVirtualArray? {
        return pendantView?.getPngArray()
    }

    fun stopPlayback() {
        pendantView?.stopPlayback()
    }

    /**
     * The deadline is in elapsedRealtime milliseconds. A second call while the task exists only
     * moves the deadline, which the running task reads on its next tick.
     */
    fun startTimer(endTime: Long) {
        this.endTime.set(endTime)
        if (timer == null) timer = Timer()
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    // Integer division truncates toward zero: 65 500 ms left gives 65, and -500 ms
                    // gives 0, so the stop below fires only once the deadline is at least a full
                    // second past.
                    val leftTime = (this@LazyGuardPendantViewHolder.endTime.get() - SystemClock.elapsedRealtime()) / 1000
                    val leftTimeStr = VirtualBaseHolder.formatLeftTime(leftTime)
                    // The view is updated on the timer thread; only the listener calls below are
                    // posted to the main thread.
                    getView()?.updateLeftTime(leftTime, leftTimeStr)

                    GlobalScope.launch(Dispatchers.Main) {
                        clickListener?.onCountDown(leftTimeStr)
                        if (leftTime < 0) {
                            cancelTimers()
                            clickListener?.onCountDownShow(false)
                        }
                    }
                }
            }
            // The first run is immediate (delay 0), then every 1000 ms at a fixed rate.
            timerTask?.let { timer?.scheduleAtFixedRate(it, 0, 1000) }
        }
    }

    fun release() {
        // Cleared first, so main-thread callbacks still queued from earlier ticks find no
        // listener.
        clickListener = null

        cancelTimers()

        pendantView?.release()
        pendantView?.destroy()

        val pendantView = this.pendantView
        // The held reference is cleared only when the view has a ViewGroup parent to be removed
        // from.
        if (pendantView != null) {
            (pendantView.parent as? ViewGroup)?.run {
                this.removeView(pendantView)
                this@LazyGuardPendantViewHolder.pendantView = null
            }
        }
    }

    fun setSubText(subText: String?) {
        this.subText = subText
        pendantView?.setSubText(subText)
    }

    fun setShowing(isShow: Boolean) {
        pendantView?.setShowing(isShow)
    }

    fun setClickListener(clickListener: GuardPendantView.GuardOnClickListener?) {
        this.clickListener = clickListener
        pendantView?.setClickListener(clickListener)
    }

    fun setOffset(offset: Int) {
        this.offset = offset
        pendantView?.setOffset(offset)
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        pendantView?.setHidden(hidden)
    }

    fun setText(text: String?) {
        this.text = text
        pendantView?.setText(text)
    }

    fun setVisibility(visibility: Int) {
        this.visibility = visibility
        pendantView?.visibility = visibility
    }

    fun setGuardInfo(guardAdapterBean: GuardAdapterBean?) {
        if (guardAdapterBean == null) return
        // Re-applies the stored listener before handing the guard info to the view.
        pendantView?.setClickListener(clickListener)
        pendantView?.setGuardInfo(guardAdapterBean)
    }

    fun setProgress(beidaProgress: PKActionItem.PKProgress?) {
        pendantView?.setProgress(beidaProgress)
    }

    fun showMessage(uid: String?, message: String?) {
        pendantView?.showMessage(uid, message)
    }

    companion object {
        /**
         * Shared by every instance of the holder; nothing in this class reads it.
         */
        private var sharedFlag = false

        fun isSharedFlag(): Boolean {
            return sharedFlag
        }

        fun updateSharedFlag(shared: Boolean) {
            this.sharedFlag = shared
        }
    }
}
