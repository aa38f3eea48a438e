/*
 * Holds the subset of store operations the upgrade migrator needs, so it can run against any
 * implementation.
 */
package com.bralefen.detail.watch.live.guide

interface LiveFeatureGuideUpgradeStateStore {
    fun resetGuideState()
    fun resetZoomGuide()
    fun resetClearScreenGuide()
    fun resetUnlockState()
    fun isUpgradeMigrated(): Boolean
    fun unlockZoomWithoutRoom()
    fun markUpgradeMigrated()
}
