/*
 * Pairs a nullable proomid with a nullable liveid; @Keep guards the class against code shrinking.
 */
package com.bralefen.giftnew

import androidx.annotation.Keep

@Keep
data class ProomInfo(val proomid: String?, val liveid: String?)
