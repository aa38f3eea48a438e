package com.bralefen.detail.watch.live.guide

/**
 * The guide flags that the older watch-room guide kept (WatchesGuideLegacyState reads and writes
 * them through WatchesGuideView); LiveFeatureGuideStore forwards its older state to them.
 */
interface LiveFeatureGuideLegacyState {
    fun clearGuideFlags()
    fun clearRestoreFlag()
    fun markMoreAnchorShown()
    fun markClearScreenRestored()
    fun setVisitCount(value: Long)
    fun getVisitCount(): Long
    fun isRoomMarked(): Boolean
    fun isRestorePending(): Boolean
    fun hasSavedClearScreen(): Boolean
    fun isAnchorSwitchEnabled(): Boolean
}
