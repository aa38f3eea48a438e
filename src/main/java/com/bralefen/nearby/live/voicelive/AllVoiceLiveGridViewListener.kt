package com.bralefen.nearby.live.voicelive

import android.view.View

/** A tap on the card at position [i] of the voice live page. */
interface AllVoiceLiveGridViewListener {
    fun onItemClick(v: View, i: Int)
}
