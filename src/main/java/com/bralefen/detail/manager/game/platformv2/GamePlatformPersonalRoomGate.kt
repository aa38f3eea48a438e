/*
 * Holds at most one value, created on demand and driven by increasing versions: a selected version
 * creates or reuses it and applies to it, an unselected one releases it. After release(), all
 * updates are ignored.
 */
package com.bralefen.detail.manager.game.platformv2

class GamePlatformPersonalRoomGate<T>(
    private val create: () -> T,
    private val release: (T) -> Unit,
) {
    private var value: T? = null
    private var released = false
    private var lastVersion = -1L

    fun applyVersion(
        nextVersion: Long,
        selected: Boolean,
        apply: (T) -> Unit,
    ) {
        // Negative, stale or repeated versions are dropped; after version 5, both 5 and 3 are
        // ignored.
        if (released || nextVersion < 0 || nextVersion <= lastVersion) return
        lastVersion = nextVersion
        if (selected.not()) {
            value?.let(release)
            value = null
            return
        }
        val registration = value ?: create().also { value = it }
        apply(registration)
    }

    fun release() {
        if (released) return
        released = true
        value?.let(release)
        value = null
    }
}
