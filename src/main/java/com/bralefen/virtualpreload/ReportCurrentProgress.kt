/*
 * Reports the counter's current value against the unit count without changing the counter.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref

internal fun reportCurrentProgress(
    request: VirtualResourceLoader.Request,
    counter: Ref.IntRef,
    units: List<VirtualUnitBean>
) {
    request.reportProgress(counter.element, units.size)
}
