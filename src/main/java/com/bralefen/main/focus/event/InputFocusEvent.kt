/*
 * Holds one Boolean, onFocus, and @Keep keeps the class under code shrinking.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class InputFocusEvent(val onFocus: Boolean)
