package com.bralefen.utils

import android.content.res.Resources
import android.util.TypedValue

/** Density-independent pixels to pixels on this device's screen. */
fun Float.toPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
