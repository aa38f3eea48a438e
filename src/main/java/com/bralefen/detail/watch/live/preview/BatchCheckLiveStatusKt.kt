/*
 * Wraps the callback request in a suspending call that returns a map of live ID to status.
 */
package com.bralefen.detail.watch.live.preview

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@Suppress("UNCHECKED_CAST")
suspend fun batchCheckLiveStatus(ids: List<String>): Map<String, Int> = suspendCancellableCoroutine {
    // Failure resumes with an empty map instead of throwing, and the success cast relies on the
    // parser's String-to-Int entries.
    BatchCheckLiveStatus.request(BatchCheckLiveStatusParams(ids)) { either ->
        either.either(
            { _ ->
                it.resume(emptyMap())
            },
            { m ->
                it.resume(m as Map<String, Int>)
            }
        )
    }
}
