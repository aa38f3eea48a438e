/*
 * Passes only how many units are given to reportMissing, not which ones.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean

internal fun reportMissingUnits(
    request: VirtualResourceLoader.Request,
    units: List<VirtualUnitBean>
) {
    request.reportMissing(units.size)
}
