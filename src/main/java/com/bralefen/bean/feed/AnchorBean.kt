/*
 * Immutable avatar and scheme pair, marked @Keep so code shrinking does not strip it.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class AnchorBean(val avatar: String, val scheme: String)
