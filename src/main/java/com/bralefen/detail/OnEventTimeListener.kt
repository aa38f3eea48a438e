package com.bralefen.detail

/** Told by [WatchTimeManger] when a timed event of the watched room comes due. */
interface OnEventTimeListener {
    fun onShareDotRefresh()

    fun onRedPointRefresh()

    fun onTaskTime()

    fun onHotWordTime()
}
