/*
 * Holds an error code, message and image URL, and videoUrl defaults to an empty string.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class UploadImgResult(val errcode: Int, val errorMsg: String, val imgUrl: String, val videoUrl: String = "") {
}
