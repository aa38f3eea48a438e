/*
 * Loads one unit and passes each stage and byte count from the loader to the deadline under the
 * unit's key. It then marks the unit READY and counts it on the main thread.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun prepareUnit(
    bean: VirtualUnitBean,
    deadline: VirtualPreparationDeadline,
    counter: Ref.IntRef,
    request: VirtualResourceLoader.Request,
    allUnits: List<VirtualUnitBean>
) {
    val unitKey = VirtualPrewarmPolicy.buildKey(bean)
    VirtualResourceLoader.awaitUnit(bean) { stage, bytes ->
        deadline.updateState(unitKey, stage, bytes)
    }
    // READY is recorded only after the load returns, with 0 bytes.
    deadline.updateState(
        unitKey,
        VirtualPreparationDeadline.Stage.READY,
        bytes = 0L
    )
    // Switching to Main keeps increments of the shared counter from parallel units on one thread.
    withContext(Dispatchers.Main) {
        reportCountedProgress(counter, request, allUnits)
    }
}
