/*
 * Bundles an event string and a uid with a nullable data payload.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class MusicKtvEvent(val event: String, val uid: String, val data: String?) {
}
