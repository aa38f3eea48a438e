/*
 * Pairs an upload action string with a uuid, kept from shrinking.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class UploadImgEvent(val uploadAction: String, val uuid: String) {
}
