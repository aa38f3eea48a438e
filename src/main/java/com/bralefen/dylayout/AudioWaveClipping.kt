/*
 * Turns off clipChildren and clipToPadding on a view group and on each ancestor group above it,
 * and restores the saved flags once no path needs them any more. The flags and an owner count live
 * in one shared weak map keyed by group, so paths that overlap on common ancestors nest correctly.
 * acquirePath walks upward acquiring each group and returns a PathLease that releases the same
 * groups in reverse order. Every call must run on the main thread, or check throws
 * IllegalStateException.
 */
package com.bralefen.dylayout

import android.os.Looper
import android.view.ViewGroup
import com.engine.logfile.logMessage
import java.util.IdentityHashMap
import java.util.WeakHashMap

internal class AudioWaveClipping {
	companion object {
		// Original clip flags per group, reference-counted by the paths that disabled clipping on it.
		private val savedStates = WeakHashMap<ViewGroup, Saved>()

		private fun assertMainThread() {
			check(Looper.myLooper() == Looper.getMainLooper())
		}

		private fun describe(group: ViewGroup): String {
			val saved = savedStates[group]
			return "${group.javaClass.simpleName}#${group.id}[" +
				"${group.left},${group.top},${group.width},${group.height};" +
				"children=${group.clipChildren};padding=${group.clipToPadding};outline=${group.clipToOutline};" +
				"clipBounds=${group.clipBounds};saved=${saved?.children}/${saved?.padding};owners=${saved?.owners ?: 0}]"
		}

		private fun releaseGroup(group: ViewGroup) {
			val saved = savedStates[group] ?: return
			// The flags come back only when the count hits zero: two paths through one parent give
			// it a count of 2, and it stays unclipped until both leases release.
			saved.owners--
			if (saved.owners == 0) {
				group.clipChildren = saved.children
				group.clipToPadding = saved.padding
				savedStates.remove(group)
			}
		}

		private fun acquireGroup(group: ViewGroup) {
			val saved = savedStates[group]
			if (saved == null) {
				// Only the first acquirer records the flags, so the later restore returns the
				// values from before any path changed them.
				savedStates[group] = Saved(group.clipChildren, group.clipToPadding, 1)
			} else {
				saved.owners++
			}
			group.clipChildren = false
			group.clipToPadding = false
		}
	}

	private data class Saved(
		val children: Boolean,
		val padding: Boolean,
		var owners: Int,
	)

	private val ownerCounts = IdentityHashMap<ViewGroup, Int>()

	fun acquirePath(start: ViewGroup): PathLease {
		assertMainThread()
		var current: ViewGroup? = start
		val groups = ArrayList<ViewGroup>()
		while (current != null) {
			groups += current
			acquireGroup(current)
			// The walk ends at the first parent that is not a ViewGroup, so the list runs from
			// start up to the outermost group.
			current = current.parent as? ViewGroup
		}
		logMessage(
			"SeatAudioWave",
			"trace=1 scope=clipping event=acquirePath depth=${groups.size} chain=${groups.joinToString(" > ") { describe(it) }}"
		)
		return PathLease(groups)
	}


	class PathLease(
		private var groups: List<ViewGroup>,
	) {
		/**
		 * True only if the lease is not empty and start's current parent chain matches the stored
		 * groups one by one and ends exactly there, which fails once a view has been re-parented.
		 */
		fun holds(start: ViewGroup): Boolean {
			assertMainThread()
			if (groups.isEmpty()) return false
			var current: ViewGroup? = start
			for (group in groups) {
				if (group !== current) return false
				current = group.parent as? ViewGroup
			}
			return current == null
		}

		fun release() {
			assertMainThread()
			if (groups.isEmpty()) return
			val acquired = groups
			// Emptying the list first makes a second release a no-op, so owner counts are never
			// decremented twice.
			groups = emptyList()
			acquired.asReversed().forEach { releaseGroup(it) }
			logMessage(
				"SeatAudioWave",
				"trace=1 scope=clipping event=releasePath depth=${acquired.size} chain=${acquired.joinToString(" > ") { describe(it) }}"
			)
		}
	}
}
