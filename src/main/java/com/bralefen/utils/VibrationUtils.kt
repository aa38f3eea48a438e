package com.bralefen.utils

import android.content.Context
import android.os.Vibrator

/**
 * Vibrates the device for a while. Without a vibrator (or without the permission to use it) the
 * call does nothing.
 */
object VibrationUtils {

    @JvmStatic
    fun vibrate(context: Context?, millis: Long) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) {
            return
        }
        try {
            vibrator.vibrate(millis)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
