/*
 * Adds one to the shared counter and reports it against the total; for example, the second of
 * three reports (2, 3).
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref

internal fun reportCountedProgress(
    counter: Ref.IntRef,
    request: VirtualResourceLoader.Request,
    allUnits: List<VirtualUnitBean>
) {
    counter.element += 1
    request.reportProgress(counter.element, allUnits.size)
}
