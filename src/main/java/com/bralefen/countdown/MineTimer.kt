package com.bralefen.countdown

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * One shared ticker per interval: each callback added under an interval is called every interval
 * ms on the main thread, with the wall-clock time and the time since it was added, until removed.
 */
class MineTimer private constructor() {

    interface MineTimeCallBack {
        fun onTick(nowTime: Long, lostTime: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    /** The callbacks of each interval, with the time each was added. */
    private val callbacks = HashMap<Int, LinkedHashMap<MineTimeCallBack, Long>>()
    private val tickers = HashMap<Int, Runnable>()

    /** Calls [callBack] every [interval] ms, the first time after [delay] ms more. */
    @Synchronized
    fun addCallBack(interval: Int, delay: Int, callBack: MineTimeCallBack) {
        callbacks.getOrPut(interval) { LinkedHashMap() }[callBack] = SystemClock.elapsedRealtime()
        if (tickers[interval] == null) {
            val ticker = object : Runnable {
                override fun run() {
                    val now = System.currentTimeMillis()
                    val elapsed = SystemClock.elapsedRealtime()
                    val current = synchronized(this@MineTimer) { callbacks[interval]?.toList() }.orEmpty()
                    current.forEach { (cb, added) -> cb.onTick(now, elapsed - added) }
                    // A callback may remove the last one of this interval while it is called.
                    if (synchronized(this@MineTimer) { tickers[interval] === this }) {
                        handler.postDelayed(this, interval.toLong())
                    }
                }
            }
            tickers[interval] = ticker
            handler.postDelayed(ticker, (interval + delay).toLong())
        }
    }

    /** Stops calling [callBack]; the interval's ticker stops with its last callback. */
    @Synchronized
    fun removeCallBack(interval: Int, callBack: MineTimeCallBack) {
        val list = callbacks[interval] ?: return
        list.remove(callBack)
        if (list.isEmpty()) {
            callbacks.remove(interval)
            tickers.remove(interval)?.let { handler.removeCallbacks(it) }
        }
    }

    companion object {
        private val instance = MineTimer()

        @JvmStatic
        fun getInstance(): MineTimer = instance
    }
}
