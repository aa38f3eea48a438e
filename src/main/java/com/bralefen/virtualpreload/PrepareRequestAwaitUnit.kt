/*
 * Suspends until VirtualResourceLoader.awaitUnit returns for one bean.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean

class PrepareRequestAwaitUnit(
    private val bean: VirtualUnitBean,
) {
    suspend operator fun invoke() {
        VirtualResourceLoader.awaitUnit(bean)
    }
}
