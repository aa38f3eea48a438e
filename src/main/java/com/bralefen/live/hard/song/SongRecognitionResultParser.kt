/*
 * Turns a JSON callback description into a SongRecognitionCallbackResult of recognised targets
 * plus an optional model version. parseResult reads the "targets" array and keeps only entries
 * whose label SongRecognitionLabel.findByLabel resolves. Blank or malformed input gives an empty
 * default result.
 */
package com.bralefen.live.hard.song

import org.json.JSONObject

object SongRecognitionResultParser {
    /**
     * Missing or non-numeric keys, and NaN or infinite values, all become the fallback.
     */
    private fun JSONObject.optScore(key: String, fallback: Double): Double {
        val value = optDouble(key, fallback)
        return if (value.isFinite()) value else fallback
    }

    fun parseResult(desc: String?): SongRecognitionCallbackResult {
        if (desc.isNullOrBlank()) {
            return SongRecognitionCallbackResult()
        }
        return try {
            val root = JSONObject(desc)
            val targetsJson = root.optJSONArray("targets")
            val targets = buildList {
                val count = targetsJson?.length() ?: 0
                for (index in 0 until count) {
                    val item = targetsJson?.optJSONObject(index) ?: continue
                    val label = SongRecognitionLabel.findByLabel(item.optString("label")) ?: continue
                    val score = item.optScore("score", 0.0)
                    // A missing smoothed score takes the raw score, so an item with only score 0.7
                    // gets 0.7 for both.
                    val smoothedScore = item.optScore("smoothed_score", score)
                    add(
                        SongRecognitionTarget(
                            label = label,
                            score = score,
                            smoothedScore = smoothedScore,
                            active = item.optBoolean("active", false)
                        )
                    )
                }
            }
            SongRecognitionCallbackResult(
                targets = targets,
                modelVersion = root.opt("modelversion").let { it as? String }?.ifBlank { null }
            )
        } catch (e: Exception) {
            SongRecognitionCallbackResult()
        }
    }
}
