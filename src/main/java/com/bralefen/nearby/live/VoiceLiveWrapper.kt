/*
 * Groups an optional title with its voice-live feeds; EMPTY has neither.
 */
package com.bralefen.nearby.live

data class VoiceLiveWrapper(val title: VoiceLiveTitle?, val lives: List<NearbyVoiceLiveFeed>) {

    companion object {

        val EMPTY = VoiceLiveWrapper(null, listOf())
    }
}
