/*
 * Compares a dotted numeric version name against the fixed threshold "9.9.5" segment by segment.
 * Any name that cannot be parsed counts as not below, so no migration happens.
 */
package com.bralefen.detail.watch.live.guide

internal object LiveFeatureGuideUpgradeVersionPolicy {
    fun isBelowUpgradeVersion(previousVersionName: String?): Boolean {
        val previousVersion = parseVersion(previousVersionName) ?: return false
        val upgradeVersion = parseVersion(UPGRADE_VERSION_NAME) ?: return false
        val segmentCount = maxOf(previousVersion.size, upgradeVersion.size)
        for (index in 0 until segmentCount) {
            val previousSegment = previousVersion.getOrElse(index) { 0L }
            val upgradeSegment = upgradeVersion.getOrElse(index) { 0L }
            if (previousSegment != upgradeSegment) {
                return previousSegment < upgradeSegment
            }
        }
        return false
    }

    private fun parseVersion(versionName: String?): List<Long>? {
        // Suffixes such as "9.9.4-beta" or empty segments fail the pattern and yield null.
        if (versionName.isNullOrEmpty() || !VERSION_PATTERN.matches(versionName)) {
            return null
        }
        val segments = versionName.split('.')

        // A segment too large for Long makes toLongOrNull return null, and the non-local return
        // then makes the whole parse null.
        return segments.map { segment ->
            segment.toLongOrNull() ?: return null
        }
    }

    private const val UPGRADE_VERSION_NAME = "9.9.5"
    private val VERSION_PATTERN = Regex("[0-9]+(?:\\.[0-9]+)*")
}
