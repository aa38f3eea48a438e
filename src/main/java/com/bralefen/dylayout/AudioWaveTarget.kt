package com.bralefen.dylayout

import org.json.JSONArray
import org.json.JSONObject

/**
 * Written for the build (the first commit lacks it; from AudioWaveLayoutProcessor and
 * AudioWaveLayoutCapability): where a layout's seats keep their audio face, and which of its nodes
 * draw a wave. A seat's audio face is the "audio" object of its "prop"."states"; the spectrum wave
 * (DyAudioWaveView) is a node of "type" "audioWave", the older speaking wave (DyAudioAnimView) one of
 * "type" "audioAnim". Children are read under "child".
 */
object AudioWaveTarget {
    /** Each seat's states object with its audio face, depth first. */
    fun findAudioNodes(root: JSONObject): List<Pair<JSONObject, JSONObject>> {
        val found = ArrayList<Pair<JSONObject, JSONObject>>()
        val pending = ArrayDeque<JSONObject>().apply { add(root) }
        while (pending.isNotEmpty()) {
            val node = pending.removeFirst()
            val states = node.optJSONObject("prop")?.optJSONObject("states")
            states?.optJSONObject("audio")?.let { found += states to it }
            (node.opt("child") as? JSONArray)?.let { children ->
                for (index in 0 until children.length()) children.optJSONObject(index)?.let(pending::add)
            }
        }
        return found
    }

    /** True for a node of the spectrum wave. */
    fun isAudioAnim(node: JSONObject): Boolean = node.optString("type") == "audioWave"

    /** True for a node of the older speaking wave. */
    fun isLegacyWave(node: JSONObject): Boolean = node.optString("type") == "audioAnim"

    /** True when the spectrum wave is this node or one of its descendants. */
    fun isAudioWave(node: JSONObject): Boolean {
        if (isAudioAnim(node)) return true
        val children = node.opt("child") as? JSONArray ?: return false
        return (0 until children.length()).any { children.optJSONObject(it)?.let(::isAudioWave) == true }
    }
}

/**
 * Written for the build (the first commit lacks it; from AudioWaveLayoutProcessor.prepare and the
 * live room's layout fragment): a layout copy made ready for the audio wave switch, how many wave
 * nodes it dropped, and the legacy wave views its seats fall back on.
 */
class PreparedAudioWaveLayout internal constructor(
    val layoutJson: JSONObject,
    val removedCount: Int,
    internal val bindings: AudioWaveLayoutBindings,
)
