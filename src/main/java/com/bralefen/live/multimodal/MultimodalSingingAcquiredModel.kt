/*
 * Holds an acquired model lease with its version and root directory; by default retainUsage
 * retains the lease only when it is a MediaModelLease, otherwise it returns null.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.dynamicloader.MediaModelLease
import java.io.Closeable

@StabilityInferred(parameters = 0)
data class MultimodalSingingAcquiredModel(
    val lease: Closeable,
    val version: String,
    val rootDirectory: String,
    val retainUsage: () -> Closeable? = { (lease as? MediaModelLease)?.retain() },
)
