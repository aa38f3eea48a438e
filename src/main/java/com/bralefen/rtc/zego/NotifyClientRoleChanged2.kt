/*
 * Passes the engine's old and current role modes to the listener's role-change callback.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyClientRoleChanged2(handler: IMineRtcListener, engine: ZegoRtcEngine) {
    return handler.onClientRoleChanged(engine.mOldRoleMode, engine.mCurrRoleMode)
}
