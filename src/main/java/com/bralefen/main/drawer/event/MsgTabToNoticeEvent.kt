/*
 * Marker class with no fields; @Keep protects it from code shrinking.
 */
package com.bralefen.main.drawer.event

import androidx.annotation.Keep

@Keep
class MsgTabToNoticeEvent
