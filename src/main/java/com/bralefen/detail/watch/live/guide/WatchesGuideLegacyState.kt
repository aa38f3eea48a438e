package com.bralefen.detail.watch.live.guide

import com.bralefen.views.live.WatchesGuideView

/**
 * Adapts LiveFeatureGuideLegacyState onto WatchesGuideView.a; each member forwards one call and
 * adds no logic.
 */
object WatchesGuideLegacyState : LiveFeatureGuideLegacyState {
    override fun clearGuideFlags() {
        WatchesGuideView.a.l()
    }

    override fun clearRestoreFlag() {
        WatchesGuideView.a.h()
    }

    override fun markMoreAnchorShown() {
        WatchesGuideView.a.g()
    }

    override fun markClearScreenRestored() {
        WatchesGuideView.a.k()
    }

    override fun setVisitCount(value: Long) {
        WatchesGuideView.a.i(value)
    }

    override fun getVisitCount(): Long =
        WatchesGuideView.a.a()

    override fun isRoomMarked(): Boolean =
        WatchesGuideView.a.d()

    override fun isRestorePending(): Boolean =
        WatchesGuideView.a.f()

    override fun hasSavedClearScreen(): Boolean =
        WatchesGuideView.a.c()

    override fun isAnchorSwitchEnabled(): Boolean =
        WatchesGuideView.a.e()
}
