package com.bralefen.utils

import android.view.View
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until this view has been laid out. Returns at once when the view is laid out, has a
 * size and no layout is pending; otherwise it waits for the view's next layout pass. Cancelling
 * the caller removes the listener. (Written from another list for the live room's views.)
 */
suspend fun View.awaitLayout() {
    if (isLaidOut && !isLayoutRequested && width > 0 && height > 0) return
    suspendCancellableCoroutine { cont ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                if (cont.isActive) cont.resume(Unit)
            }
        }
        addOnLayoutChangeListener(listener)
        cont.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
    }
}
