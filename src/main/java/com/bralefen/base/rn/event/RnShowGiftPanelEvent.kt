/*
 * Gift panel dispatcher payload holding a nullable uid and uuid.
 */
package com.bralefen.base.rn.event

import androidx.annotation.Keep

@Keep
data class RnShowGiftPanelEvent(
    val uid: String?,
    val uuid: String?
)
