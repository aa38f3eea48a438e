/*
 * Starts one concurrent load per unit beside a watchdog on the shared deadline and waits for all
 * loads. It then stops the watchdog and closes the deadline, whether the loads succeed or fail.
 * Every load shares one counter and request for progress.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.prepareAllUnits(
    units: List<VirtualUnitBean>,
    deadline: VirtualPreparationDeadline,
    counter: Ref.IntRef,
    request: VirtualResourceLoader.Request,
    allUnits: List<VirtualUnitBean>
): List<Unit> {
    // The watchdog runs alongside the unit loads and is stopped once they finish or fail.
    val watchdogJob = launch { watchdog(deadline) }
    return try {
        // The async loads run in parallel, and awaitAll returns their results in list order or
        // throws on the first failure.
        units.map { bean ->
            async {
                prepareUnit(
                    bean = bean,
                    deadline = deadline,
                    counter = counter,
                    request = request,
                    allUnits = allUnits
                )
            }
        }.awaitAll()
    } finally {
        watchdogJob.cancelAndJoin()
        deadline.close()
    }
}
