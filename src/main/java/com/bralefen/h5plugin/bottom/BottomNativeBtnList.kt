/*
 * Wraps the button items in a list that may itself be null or empty.
 */
package com.bralefen.h5plugin.bottom

import androidx.annotation.Keep

@Keep
data class BottomNativeBtnList(val list: List<BottomNativeBtnParamsItem>?)
