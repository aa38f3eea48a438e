/*
 * Persists guide state in two places. Reset flags, visit count and several "shown" queries forward
 * to legacyState. Zoom unlock, zoom quota, clear-prompt room and last counted room go to
 * preferences under the keys below. It also implements the upgrade contract, so
 * LiveFeatureGuideUpgradeMigrator drives the reset calls and the migrated flag through this same
 * object.
 */
package com.bralefen.detail.watch.live.guide

class LiveFeatureGuideStore(
    private val preferences: LiveFeatureGuidePreferences = DeviceLiveFeatureGuidePreferences,
    private val legacyState: LiveFeatureGuideLegacyState = WatchesGuideLegacyState,
) : LiveFeatureGuideStateStore, LiveFeatureGuideUpgradeStateStore {

    /**
     * Holds the decoded form of the single long stored under KEY_ZOOM_QUOTA.
     */
    private data class ZoomQuota(
        val totalCount: Long,
        val lastLocalDay: Long,
    ) {
        companion object {
            /**
             * A count and day of zero mean no quota has been used yet, and this value is returned
             * for any missing or invalid stored value.
             */
            private val EMPTY = ZoomQuota(0L, 0L)

            fun empty(): ZoomQuota = EMPTY
        }
    }

    override fun resetGuideState() {
        legacyState.clearGuideFlags()
    }

    override fun resetZoomGuide() {
        legacyState.clearRestoreFlag()
    }

    /**
     * Resetting here marks the more-anchor guide as shown in legacy state; it does not clear a
     * flag.
     */
    override fun resetClearScreenGuide() {
        legacyState.markMoreAnchorShown()
    }

    /**
     * Calls markClearScreenRestored on legacy state.
     */
    override fun resetUnlockState() {
        legacyState.markClearScreenRestored()
    }

    override fun saveGuideTimestamp(visitCount: Long) {
        legacyState.setVisitCount(visitCount)
    }

    /**
     * Returns the legacy visit count that saveGuideTimestamp wrote.
     */
    override fun getGuideTimestamp(): Long =
        legacyState.getVisitCount()

    override fun isClearScreenGuideShown(): Boolean =
        legacyState.isRoomMarked()

    override fun isZoomGuideShown(): Boolean =
        legacyState.isRestorePending()

    override fun isUpgradeMigrated(): Boolean =
        preferences.getBoolean(KEY_UPGRADE_MIGRATED, false)

    override fun isRestoreGuideShown(): Boolean =
        legacyState.hasSavedClearScreen()

    override fun isUnlockGuideShown(): Boolean =
        legacyState.isAnchorSwitchEnabled()

    override fun isZoomUnlocked(): Boolean =
        preferences.getBoolean(KEY_ZOOM_UNLOCKED, false)

    /**
     * The first unlock wins: once unlocked, later calls keep the stored room id unchanged.
     */
    override fun unlockZoom(roomId: String) {
        if (isZoomUnlocked()) return
        preferences.putString(KEY_ZOOM_UNLOCK_ROOM_ID, roomId)
        preferences.putBoolean(KEY_ZOOM_UNLOCKED, true)
    }

    /**
     * Once the count reaches 3, further calls write nothing. Otherwise the count goes up by one
     * and the day is replaced. For example, stored 200002 with localDay 20001 becomes 200013.
     */
    override fun consumeZoomQuota(localDay: Int) {
        val quota = readZoomQuota()
        if (quota.totalCount >= ZOOM_QUOTA_TOTAL) {
            return
        }
        preferences.putLong(
            KEY_ZOOM_QUOTA,
            encodeZoomQuota(quota.totalCount + 1, localDay.toLong()),
        )
    }

    override fun getLastRoomGuide(): String =
        preferences.getString(KEY_CLEAR_PROMPT_ROOM_ID, "")

    /**
     * Returns whether saveRoomGuide has stored a room, read from KEY_CLEAR_PROMPT_SHOWN.
     */
    override fun isLastRoomGuideEmpty(): Boolean =
        preferences.getBoolean(KEY_CLEAR_PROMPT_SHOWN, false)

    /**
     * Both conditions must hold: fewer than 3 uses in total and none recorded for this day. With
     * stored 200012, day 20001 is refused and day 20002 is allowed.
     */
    override fun hasZoomQuotaForDay(localDay: Int): Boolean {
        val quota = readZoomQuota()
        return quota.totalCount < ZOOM_QUOTA_TOTAL &&
            quota.lastLocalDay != localDay.toLong()
    }

    /**
     * Unlocks zoom with an empty room id and, unlike unlockZoom, without checking the current
     * state first.
     */
    override fun unlockZoomWithoutRoom() {
        preferences.putString(KEY_ZOOM_UNLOCK_ROOM_ID, "")
        preferences.putBoolean(KEY_ZOOM_UNLOCKED, true)
    }

    /**
     * An empty room id leaves both the room and the shown flag untouched.
     */
    override fun saveRoomGuide(roomId: String) {
        if (roomId.isEmpty()) {
            return
        }
        preferences.putString(KEY_CLEAR_PROMPT_ROOM_ID, roomId)
        preferences.putBoolean(KEY_CLEAR_PROMPT_SHOWN, true)
    }

    override fun getLastRoomId(): String =
        preferences.getString(KEY_LAST_COUNTED_ROOM_ID, "")

    override fun saveLastRoomId(roomId: String) {
        preferences.putString(KEY_LAST_COUNTED_ROOM_ID, roomId)
    }

    override fun markUpgradeMigrated() {
        preferences.putBoolean(KEY_UPGRADE_MIGRATED, true)
    }

    override fun getZoomUnlockRoomId(): String =
        preferences.getString(KEY_ZOOM_UNLOCK_ROOM_ID, "")

    // The stored value packs the local day and the count as localDay * 10 + totalCount.
    private fun readZoomQuota(): ZoomQuota {
        // Zero, a negative number or an absent key all decode to the empty quota.
        val value = preferences.getLong(KEY_ZOOM_QUOTA, 0L)
        if (value <= 0L) {
            return ZoomQuota.empty()
        }

        // With 200002, the count is 2 and the day is 20000. A last digit of 0 or above 3, or a day
        // beyond the Int range, makes the whole value decode as empty.
        val totalCount = value % ZOOM_QUOTA_DIGIT
        val localDay = value / ZOOM_QUOTA_DIGIT
        return if (
            totalCount in 1..ZOOM_QUOTA_TOTAL &&
            localDay in 1..Int.MAX_VALUE.toLong()
        ) {
            ZoomQuota(totalCount = totalCount, lastLocalDay = localDay)
        } else {
            ZoomQuota.empty()
        }
    }

    /**
     * This only decodes back correctly while the count stays below ZOOM_QUOTA_DIGIT, which the
     * limit of 3 ensures.
     */
    private fun encodeZoomQuota(totalCount: Long, localDay: Long): Long =
        localDay * ZOOM_QUOTA_DIGIT + totalCount

    companion object {
        private const val KEY_ZOOM_UNLOCKED = "live_feature_guide_zoom_unlocked"
        private const val KEY_ZOOM_UNLOCK_ROOM_ID = "live_feature_guide_zoom_unlock_room_id"
        private const val KEY_ZOOM_QUOTA = "live_feature_guide_zoom_quota"
        private const val KEY_CLEAR_PROMPT_SHOWN = "live_feature_guide_clear_prompt_shown"
        private const val KEY_CLEAR_PROMPT_ROOM_ID = "live_feature_guide_clear_prompt_room_id"
        private const val KEY_LAST_COUNTED_ROOM_ID = "live_feature_guide_last_counted_room_id"
        private const val KEY_UPGRADE_MIGRATED = "live_feature_guide_pre_995_upgrade_migrated"
        /**
         * The lifetime limit on counted zoom uses, whichever days they fall on.
         */
        private const val ZOOM_QUOTA_TOTAL = 3L
        private const val ZOOM_QUOTA_DIGIT = 10L
    }
}
