package com.bralefen.mytaskredpoint

/** Told the number of red-point tips that the task entry shows. */
interface TipCountListener {
    fun onTipCount(count: Int)
}
