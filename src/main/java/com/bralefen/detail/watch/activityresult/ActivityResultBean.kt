/*
 * Holds one activity result: request code, result code and nullable Intent.
 */
package com.bralefen.detail.watch.activityresult

import android.content.Intent

data class ActivityResultBean(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
