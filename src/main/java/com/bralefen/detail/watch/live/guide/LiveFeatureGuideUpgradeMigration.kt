/*
 * Runs the upgrade migration on a new LiveFeatureGuideStore with its default backends.
 * @Synchronized makes concurrent callers in one process run the check and the writes one at a
 * time.
 */
package com.bralefen.detail.watch.live.guide

object LiveFeatureGuideUpgradeMigration {
    @JvmStatic
    @Synchronized
    fun migrate(previousVersionName: String?) {
        LiveFeatureGuideUpgradeMigrator.migrateIfNeeded(
            previousVersionName = previousVersionName,
            store = LiveFeatureGuideStore(),
        )
    }
}
