/*
 * Process-wide holder that hands out no-op services until registerServices installs real ones, at
 * most once per process.
 */
package com.bralefen.nearby.xiehou.api

object NearbyXiehouServices {
    /**
     * Volatile so that getters on any thread see the implementation once it is installed.
     */
    @Volatile
    private var entryService: NearbyXiehouEntryService = NoopNearbyXiehouEntryService

    @Volatile
    private var navigationService: NearbyXiehouNavigationService = NoopNearbyXiehouNavigationService

    @Volatile
    private var initialized: Boolean = false

    @JvmStatic
    fun getEntryService(): NearbyXiehouEntryService = entryService

    @JvmStatic
    fun getNavigationService(): NearbyXiehouNavigationService = navigationService

    /** Registers the services once; later calls are ignored and return false. */
    @JvmStatic
    @Synchronized
    fun registerServices(
        entry: NearbyXiehouEntryService,
        navigation: NearbyXiehouNavigationService
    ): Boolean {
        // initialized never resets, so the first successful registration wins and every later pair
        // is discarded.
        if (initialized) {
            return false
        }
        NearbyXiehouServices.entryService = entry
        NearbyXiehouServices.navigationService = navigation
        initialized = true
        return true
    }
}
