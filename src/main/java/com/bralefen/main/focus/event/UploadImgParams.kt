/*
 * Pairs a message string with a uuid, kept from shrinking by @Keep.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class UploadImgParams(val msg: String, val uuid: String) {
}
