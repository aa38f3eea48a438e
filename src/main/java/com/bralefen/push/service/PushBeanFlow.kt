/*
 * A process-wide hot stream that passes JSON objects to collectors without suspending the caller.
 */
package com.bralefen.push.service

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

object PushBeanFlow {

    val pushFlow = MutableSharedFlow<JSONObject>(
        replay = 0,
        extraBufferCapacity = bufferSize,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private const val bufferSize = 10000

    fun emit(jsonObject: JSONObject) {
        // With no collector the object is dropped, and a full buffer makes tryEmit return false.
        pushFlow.tryEmit(jsonObject)
    }
}
