/*
 * Forwards a connection-loss error code unchanged to the listener.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyConnectionLost(handler: IMineRtcListener, errorCode: Int) {
    return handler.onConnectionLost(errorCode)
}
