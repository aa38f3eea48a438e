package com.prinono.zego

import com.bralefen.utils.LivingLog

/**
 * Debug log of the red packet subscript calls (tag RedPacketSubscriptCallbackImpl.TAG); the message
 * is built only when it is written.
 */
internal inline fun logger(message: () -> String) {
    if (LivingLog.isDebug()) {
        LivingLog.d(RedPacketSubscriptCallbackImpl.TAG, message())
    }
}
