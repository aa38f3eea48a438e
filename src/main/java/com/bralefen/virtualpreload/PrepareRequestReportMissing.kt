/*
 * Reports only how many units are missing, passing the list size rather than the units to
 * request.reportMissing.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean

class PrepareRequestReportMissing(
    private val request: VirtualResourceLoader.Request,
    private val units: List<VirtualUnitBean>,

    ) {
    suspend operator fun invoke() {
        request.reportMissing(units.size)
    }
}
