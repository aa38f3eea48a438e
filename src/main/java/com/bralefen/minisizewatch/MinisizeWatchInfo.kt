package com.bralefen.minisizewatch

/**
 * The small-window watch state, posted on the event bus: state 0 closes the small window, 1 means
 * it is shown (a playing room elsewhere turns its sound off), 2 shows an audio room in it. The
 * floating holder also hands it to the small window with the anchor's avatar, nickname and title.
 */
class MinisizeWatchInfo @JvmOverloads constructor(
    var avatar: String? = null,
    var nickname: String? = null,
    var title: String? = null,
    private var state: Int = 0
) {
    fun getState(): Int = state

    fun setState(state: Int) {
        this.state = state
    }
}
