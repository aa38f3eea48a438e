/*
 * Describes one request as a method name, a callback name and an optional button list, all of them
 * nullable.
 */
package com.bralefen.h5plugin.bottom

import androidx.annotation.Keep

@Keep
data class BottomNativeBtn(val method: String?,
                           val callback: String?,
                           val params: BottomNativeBtnList?
)
