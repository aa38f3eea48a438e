/*
 * Turns a beauty-change Message into a SetBeauty action that carries its what, obj and arg1
 * values, and emits it on the fragment's widget state flow.
 */
package com.bralefen.detail.watch.live

import android.os.Message
import com.bralefen.detail.watch.live.core.WidgetStateAction

internal suspend inline fun LiveWatchContainerFragment.emitBeautyChange(msg: Message) {
    // Debug message is built but not logged
    "beautyChangeCallback() called with: msg = $msg"
    widgetStateFlow.emit(WidgetStateAction.SetBeauty(msg.what, msg.obj, msg.arg1))
}
