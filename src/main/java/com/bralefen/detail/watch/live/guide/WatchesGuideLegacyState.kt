/*
 * Routes the legacy guide-flag calls of LiveFeatureGuideStore, its default legacyState, to
 * WatchesGuideView's companion. The mapping is not always by name: isAnchorSwitchEnabled reports
 * isMoreAnchorShown, and that value reaches callers as LiveFeatureGuideStore.isUnlockGuideShown.
 */
package com.bralefen.detail.watch.live.guide

import com.bralefen.views.live.WatchesGuideView

/**
 * Adapts LiveFeatureGuideLegacyState onto WatchesGuideView's companion; each member forwards one call and
 * adds no logic.
 */
object WatchesGuideLegacyState : LiveFeatureGuideLegacyState {
    override fun clearGuideFlags() {
        WatchesGuideView.clearGuideFlags()
    }

    override fun clearRestoreFlag() {
        WatchesGuideView.clearRestoreFlag()
    }

    override fun markMoreAnchorShown() {
        WatchesGuideView.markMoreAnchorShown()
    }

    override fun markClearScreenRestored() {
        WatchesGuideView.markClearScreenRestored()
    }

    override fun setVisitCount(value: Long) {
        WatchesGuideView.setVisitCount(value)
    }

    override fun getVisitCount(): Long =
        WatchesGuideView.getVisitCount()

    override fun isRoomMarked(): Boolean =
        WatchesGuideView.isRoomMarked()

    override fun isRestorePending(): Boolean =
        WatchesGuideView.isRestorePending()

    override fun hasSavedClearScreen(): Boolean =
        WatchesGuideView.hasSavedClearScreen()

    /**
     * The interface name and the WatchesGuideView method differ, so changing either side changes
     * what isUnlockGuideShown returns.
     */
    override fun isAnchorSwitchEnabled(): Boolean =
        WatchesGuideView.isMoreAnchorShown()
}
