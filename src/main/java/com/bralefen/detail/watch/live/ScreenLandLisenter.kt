/*
 * Contract for reporting screen landscape changes and for exposing the current landscape state as
 * a flow.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.StateFlow

interface ScreenLandLisenter {
    fun onScreenLandChanged(isLand: Boolean)
    fun getScreenLandState(): StateFlow<Boolean>
}
