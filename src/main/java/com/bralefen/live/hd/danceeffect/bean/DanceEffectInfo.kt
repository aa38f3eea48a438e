package com.bralefen.live.hd.danceeffect.bean

/**
 * A dance effect as the effect list gives it; supportTransform tells whether the effect follows
 * the dancer's moves, which the tip view announces.
 */
data class DanceEffectInfo(
    var supportTransform: Boolean = false
)
