/*
 * Starts one awaitUnit call per bean in the caller's scope, so they run concurrently, then waits
 * for all of them.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class PrepareRequestAwaitAll(
    private val beans: List<VirtualUnitBean>,
) {
    /**
     * Results keep bean order, and awaitAll throws if any single wait fails.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<Unit> {
        return beans.map { bean ->
            scope.async {
                PrepareRequestAwaitUnit(bean).invoke()
            }
        }.awaitAll()
    }
}
