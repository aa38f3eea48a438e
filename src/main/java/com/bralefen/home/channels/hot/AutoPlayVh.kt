/*
 * View holders that auto-play borrow a BralefenPlayView from a shared Pool, report their playing
 * state, and take a callback run when playback stops.
 */
package com.bralefen.home.channels.hot

import androidx.core.util.Pools.Pool
import com.bralefen.play.BralefenPlayView

interface AutoPlayVh {
    public fun attachPlayView(pool: Pool<BralefenPlayView>)

    public fun startPlayback(pool: Pool<BralefenPlayView>, onPlayStop: () -> Unit)

    public fun isPlaying(): Boolean

    public fun canAutoPlay(): Boolean
}
