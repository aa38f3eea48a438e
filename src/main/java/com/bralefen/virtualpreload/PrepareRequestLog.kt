/*
 * Writes a single message to LivingLog as an error under the VirtualResourceLoader tag.
 */
package com.bralefen.virtualpreload

import com.bralefen.utils.LivingLog

class PrepareRequestLog(
    private val message: String,
) {
    suspend operator fun invoke() {
        LivingLog.error("VirtualResourceLoader", message)
    }
}
