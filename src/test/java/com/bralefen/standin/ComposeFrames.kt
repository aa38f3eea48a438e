package com.bralefen.standin

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Compose's main dispatcher is one per JVM and keeps two flags that say a dispatch is posted to
 * the main looper and the Choreographer. Robolectric empties both after each test, so a test that
 * ends with a dispatch pending leaves the flags set, and every later composition of the run never
 * recomposes and never sees a touch. A test that needs recomposition calls [restart] first: it
 * clears the flags and posts the dispatch again.
 */
object ComposeFrames {
    @JvmStatic
    fun restart() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(dispatcher, false)
        }
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }
}
