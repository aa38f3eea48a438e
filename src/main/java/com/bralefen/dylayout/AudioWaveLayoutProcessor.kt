/*
 * Prepares a copy of a layout for audio-wave rendering, pruning animation or legacy wave children
 * depending on whether the feature is enabled, and returns the copy, the removal count and the
 * legacy-node bindings.
 */
package com.bralefen.dylayout

import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayDeque

object AudioWaveLayoutProcessor {
    fun prepare(source: JSONObject, enabled: Boolean): PreparedAudioWaveLayout {
        // Round-tripping through a string deep-copies source, so the caller's JSON is never
        // changed.
        val prepared = JSONObject(source.toString())
        val bindings = AudioWaveLayoutBindings()
        var removedCount = 0
        // toList snapshots the nodes before any key is removed inside the loop.
        AudioWaveTarget.findAudioNodes(prepared).toList().forEach { (seatOwner, root) ->
            if (!AudioWaveTarget.isAudioWave(root)) return@forEach
            // When disabled and the wave root itself is an animation, the owner's whole "audio"
            // entry is dropped and counted as one removal.
            if (!enabled && AudioWaveTarget.isAudioAnim(root)) {
                seatOwner.remove("audio")
                removedCount++
                return@forEach
            }

            val legacyNodes = mutableListOf<JSONObject>()
            // Depth-first walk over "child" arrays; removed children are never visited.
            val pending = ArrayDeque<JSONObject>().apply { add(root) }
            while (pending.isNotEmpty()) {
                val node = pending.removeLast()
                val children = node.opt("child") as? JSONArray ?: continue
                val hasAudioAnim = (0 until children.length()).any { index ->
                    children.opt(index)?.let { it is JSONObject && AudioWaveTarget.isAudioAnim(it) } == true
                }
                val filtered = JSONArray()
                for (index in 0 until children.length()) {
                    val value = children.opt(index)
                    val child = value as? JSONObject
                    // Enabled removes legacy waves only where a sibling animation exists. Disabled
                    // removes every animation child and records the legacy waves that had one as a
                    // sibling. Non-object entries are always kept.
                    val remove = when {
                        child == null -> false
                        enabled -> hasAudioAnim && AudioWaveTarget.isLegacyWave(child)
                        else -> AudioWaveTarget.isAudioAnim(child)
                    }
                    if (remove) {
                        removedCount++
                        continue
                    }
                    filtered.put(value)
                    if (child != null) {
                        if (!enabled && hasAudioAnim && AudioWaveTarget.isLegacyWave(child)) {
                            legacyNodes += child
                        }
                        pending += child
                    }
                }
                // The array is replaced only when something was removed.
                if (filtered.length() != children.length()) {
                    node.put("child", filtered)
                }
            }
            // legacyNodes stays empty when the feature is enabled.
            bindings.bindLegacyNodes(root, legacyNodes)
        }
        return PreparedAudioWaveLayout(prepared, removedCount, bindings)
    }
}
