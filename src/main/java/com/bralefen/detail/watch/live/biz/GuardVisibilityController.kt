/*
 * Exposes guard visibility as a StateFlow whose null value is a third state besides true and
 * false.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.StateFlow

interface GuardVisibilityController {
    fun getGuardVisibilityState(): StateFlow<Boolean?>
}
