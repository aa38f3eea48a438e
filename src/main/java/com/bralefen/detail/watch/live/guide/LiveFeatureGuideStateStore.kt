/*
 * Groups persisted guide flags, the room ids tied to guides, zoom unlock state and a per-day zoom
 * quota behind one contract. The methods are grouped by what they store, and their names are not
 * always a reliable guide to that.
 */
package com.bralefen.detail.watch.live.guide

interface LiveFeatureGuideStateStore {
    fun resetGuideState()
    fun resetZoomGuide()
    fun resetClearScreenGuide()
    fun resetUnlockState()
    fun saveGuideTimestamp(visitCount: Long)
    fun getGuideTimestamp(): Long
    fun isClearScreenGuideShown(): Boolean
    fun isZoomGuideShown(): Boolean
    fun isUpgradeMigrated(): Boolean
    fun isRestoreGuideShown(): Boolean
    fun isUnlockGuideShown(): Boolean
    fun isZoomUnlocked(): Boolean
    fun unlockZoom(roomId: String)
    /**
     * Counts one zoom use for the given local day; hasZoomQuotaForDay reads the same counter.
     */
    fun consumeZoomQuota(localDay: Int)
    fun getLastRoomGuide(): String
    fun hasZoomQuotaForDay(localDay: Int): Boolean
    fun isLastRoomGuideEmpty(): Boolean
    fun saveRoomGuide(roomId: String)
    fun getLastRoomId(): String
    fun saveLastRoomId(roomId: String)
    fun getZoomUnlockRoomId(): String
}
