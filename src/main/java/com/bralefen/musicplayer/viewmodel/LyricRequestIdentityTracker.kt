/*
 * Tracks which lyric request is current, so a caller can ask through isActive whether a finished
 * request still matches. Each new descriptor and each invalidation raise a shared generation
 * counter, so the same descriptor issued again gets a distinct identity.
 */
package com.bralefen.musicplayer.viewmodel

class LyricRequestIdentityTracker {
    private var generation: Long = 0L
    private var active: LyricRequestIdentity? = null

    @Synchronized
    fun beginIfChanged(descriptor: LyricRequestDescriptor): LyricRequestIdentity? {
        // Returns null when the same descriptor is already active, so a repeat request starts
        // nothing.
        if (active?.descriptor == descriptor) return null
        generation += 1L
        val identity = LyricRequestIdentity(descriptor, generation)
        active = identity
        return identity
    }

    @Synchronized
    fun invalidate(): Long {
        generation += 1L
        active = null
        return generation
    }

    @Synchronized
    fun isActive(identity: LyricRequestIdentity): Boolean = active == identity

    @Synchronized
    fun activeForSong(songId: String): LyricRequestIdentity? =
        active?.takeIf { it.descriptor.songId == songId }
}
