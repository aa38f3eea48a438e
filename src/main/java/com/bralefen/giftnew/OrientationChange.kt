/*
 * Holds two landscape flags, landscape and videoLand; @Keep guards the class against code
 * shrinking.
 */
package com.bralefen.giftnew

import androidx.annotation.Keep

@Keep
data class OrientationChange(val landscape: Boolean, val videoLand: Boolean)
