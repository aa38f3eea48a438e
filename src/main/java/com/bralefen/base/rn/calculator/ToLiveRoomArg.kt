/*
 * Carries a live-room id, which may be null; @Keep protects it from shrinking.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class ToLiveRoomArg(val liveId: String?)
