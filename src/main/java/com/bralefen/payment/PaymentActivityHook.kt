/*
 * Singleton exposing one TextView hook, which also accepts null.
 */
package com.bralefen.payment

import android.widget.TextView

object PaymentActivityHook {
    // No-op.
    fun hookTextView(textView: TextView?) {
    }
}
