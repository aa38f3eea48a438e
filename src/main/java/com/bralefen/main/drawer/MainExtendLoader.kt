/*
 * Wraps the callback-based MainExtendService request as a suspend call that returns the data on
 * success or null on failure. The isActive checks skip resuming after cancellation.
 */
package com.bralefen.main.drawer

import com.bralefen.bean.drawer.MainExtendData
import com.bralefen.kotlin.NoParam2
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun loadMainExtend(): MainExtendData? {
    return suspendCancellableCoroutine { cont ->
        MainExtendService.request(NoParam2) { either ->
            either.fold({
                if (cont.isActive) cont.resume(null)
            }, { data ->
                if (cont.isActive) cont.resume(data)
            })
        }
    }
}
