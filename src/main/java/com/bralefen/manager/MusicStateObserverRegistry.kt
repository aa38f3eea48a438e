/*
 * Tracks music-state observers by object identity and pushes versioned snapshots to them.
 * Registering sends the current snapshot at once, and re-registering the same instance replaces
 * and deactivates its old entry. publish copies the entries under the registry lock, then delivers
 * outside it. Each entry delivers only sequences newer than its last, and observer exceptions go
 * to onObserverError instead of propagating.
 */
package com.bralefen.manager

import java.util.IdentityHashMap

internal class MusicStateObserverRegistry(
    private val onObserverError: (MusicManager.MusicStateObserver, Throwable) -> Unit,
) {

    private val lock = Any()
    private val entries = IdentityHashMap<MusicManager.MusicStateObserver, ObserverEntry>()

    fun register(
        observer: MusicManager.MusicStateObserver,
        currentSnapshotProvider: () -> VersionedMusicStateSnapshot,
    ) {
        val entry = ObserverEntry(observer)
        // put returns the replaced entry; deactivating it stops an in-flight publish from still
        // delivering to the stale entry.
        val previousEntry = synchronized(lock) {
            entries.put(observer, entry)
        }
        deactivateEntry(previousEntry)
        deliverSnapshot(entry, currentSnapshotProvider())
    }

    fun unregister(observer: MusicManager.MusicStateObserver) {
        val entry = synchronized(lock) { entries.remove(observer) }
        deactivateEntry(entry)
    }

    fun publish(snapshot: VersionedMusicStateSnapshot) {
        val currentEntries = synchronized(lock) {
            entries.values.toList()
        }
        for (entry in currentEntries) {
            deliverSnapshot(entry, snapshot)
        }
    }

    private fun deliverSnapshot(
        entry: ObserverEntry,
        snapshot: VersionedMusicStateSnapshot,
    ) {
        // Holding the entry lock serializes callbacks per observer and makes the version check and
        // update atomic: lastVersion 5 drops 5 and 4, delivers 6.
        synchronized(entry) {
            if (!entry.active || snapshot.sequence <= entry.lastVersion) {
                return
            }
            entry.lastVersion = snapshot.sequence
            try {
                entry.observer.onStateChanged(snapshot.snapshot)
            } catch (error: Throwable) {
                onObserverError(entry.observer, error)
            }
        }
    }

    private fun deactivateEntry(entry: ObserverEntry?) {
        if (entry == null) {
            return
        }
        synchronized(entry) {
            entry.active = false
        }
    }

    private class ObserverEntry(
        val observer: MusicManager.MusicStateObserver,
    ) {
        var active: Boolean = true
        /**
         * The minimum value lets the first snapshot through unless its own sequence is
         * Long.MIN_VALUE.
         */
        var lastVersion: Long = Long.MIN_VALUE
    }
}
