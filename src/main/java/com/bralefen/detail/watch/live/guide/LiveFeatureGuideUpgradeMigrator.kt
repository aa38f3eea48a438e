/*
 * Runs a one-time reset of guide state for installs upgraded from a version below the threshold.
 */
package com.bralefen.detail.watch.live.guide

object LiveFeatureGuideUpgradeMigrator {
    fun migrateIfNeeded(
        previousVersionName: String?,
        store: LiveFeatureGuideUpgradeStateStore,
    ): Boolean {
        // Returns false without writing anything when the migration is already done or the
        // previous version is missing, unparsable or not below the threshold.
        if (store.isUpgradeMigrated()) {
            return false
        }
        if (!LiveFeatureGuideUpgradeVersionPolicy.isBelowUpgradeVersion(previousVersionName)) {
            return false
        }

        store.resetGuideState()
        store.resetClearScreenGuide()
        store.resetUnlockState()
        store.resetZoomGuide()
        store.unlockZoomWithoutRoom()
        // The migrated flag is written last, so if an earlier step throws, the next call runs the
        // whole migration again.
        store.markUpgradeMigrated()
        return true
    }
}
