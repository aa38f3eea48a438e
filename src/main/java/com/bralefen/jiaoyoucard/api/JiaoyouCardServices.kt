/*
 * Holds process-wide service slots that start as no-op defaults and can be replaced at most once
 * through install.
 */
package com.bralefen.jiaoyoucard.api

import kotlin.jvm.JvmStatic

object JiaoyouCardServices {
    @Volatile
    @JvmStatic
    var statusService: JiaoyouCardStatusService = NoopJiaoyouCardStatusService
        private set

    @Volatile
    @JvmStatic
    var gateService: JiaoyouCardGateService = NoopJiaoyouCardGateService
        private set

    @Volatile
    @JvmStatic
    var navigationService: JiaoyouCardNavigationService = NoopJiaoyouCardNavigationService
        private set

    @Volatile
    private var installed = false

    @JvmStatic
    @Synchronized
    fun install(
        status: JiaoyouCardStatusService,
        gate: JiaoyouCardGateService,
        navigation: JiaoyouCardNavigationService,
    ): Boolean {
        // A second call returns false and keeps the first set in place; the three slots are
        // assigned one after another inside the lock.
        if (installed) return false
        statusService = status
        gateService = gate
        navigationService = navigation
        installed = true
        return true
    }
}
