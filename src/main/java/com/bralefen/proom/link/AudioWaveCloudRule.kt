/*
 * Parses a JSON config string into an eligibility rule and checks a user against it. parse returns
 * either a rule marked valid or a default rule with valid false. decide runs its checks in a fixed
 * order and returns the reason of the first check that fails.
 */
package com.bralefen.proom.link

import org.json.JSONArray
import org.json.JSONObject

data class AudioWaveCloudRule(
    val enabled: Boolean = false,
    val suffixes: Set<Char> = emptySet(),
    val blackUids: Set<String> = emptySet(),
    val valid: Boolean = false
) {
    /**
     * Example: uid "10457" with the rule enabled, not blacklisted and suffixes {'7'} gives (true,
     * "enabled"); with suffixes {'3'} it gives "suffix_miss". Login is checked before validity, so
     * a logged-out user gets "logged_out" even under an invalid rule.
     */
    fun decide(loggedIn: Boolean, uid: String): AudioWaveDecision {
        if (!loggedIn || uid.isEmpty()) {
            return AudioWaveDecision(false, "logged_out")
        }
        // Only purely numeric uids are eligible
        if (uid.any { it !in '0'..'9' }) return AudioWaveDecision(false, "logged_out")
        if (!valid) return AudioWaveDecision(false, "invalid_or_missing")
        if (!enabled) return AudioWaveDecision(false, "switch_off")
        if (uid in blackUids) return AudioWaveDecision(false, "blacklist")
        // uid is non-empty and all digits by this point, so last() cannot throw; an empty suffix
        // set rejects every uid.
        if (uid.last() !in suffixes) return AudioWaveDecision(false, "suffix_miss")
        return AudioWaveDecision(true, "enabled")
    }

    companion object {
        fun parse(value: String): AudioWaveCloudRule {
            // A malformed string makes this constructor throw JSONException, which propagates out
            // of parse.
            val obj = JSONObject(value)
            val suffixArray = obj.opt("suffix") as? JSONArray
            // If black_uids is present but not an array, or any entry is not a non-empty digit
            // string, the whole rule becomes invalid; a missing key means an empty blacklist.
            val blackArray = if (obj.has("black_uids")) {
                obj.opt("black_uids") as? JSONArray ?: return AudioWaveCloudRule()
            } else {
                JSONArray()
            }
            val blackUids = mutableSetOf<String>()
            repeat(blackArray.length()) { index ->
                val uid = blackArray.opt(index) as? String ?: return AudioWaveCloudRule()
                if (uid.isEmpty() || uid.any { it !in '0'..'9' }) {
                    return AudioWaveCloudRule()
                }
                blackUids.add(uid)
            }
            val suffixes = mutableSetOf<Char>()
            // Suffix entries are filtered rather than rejected: only one-character digit strings
            // are kept, and a missing or non-array suffix yields an empty set.
            suffixArray?.let { array ->
                repeat(array.length()) { index ->
                    val item = array.opt(index) as? String
                    if (item?.length == 1 && item[0] in '0'..'9') {
                        suffixes.add(item[0])
                    }
                }
            }
            // An enable value that is missing or not a boolean counts as off.
            val enabled = obj.opt("enable") as? Boolean ?: false
            return AudioWaveCloudRule(enabled, suffixes, blackUids, true)
        }
    }
}
