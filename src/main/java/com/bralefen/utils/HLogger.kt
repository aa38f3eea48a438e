package com.bralefen.utils

import android.util.Log

/** A logger that writes under one tag. */
class HLogger(val tag: String) {
    /** Writes the message that [message] builds as an error line. */
    fun e(message: () -> String) {
        Log.e(tag, message())
    }
}
