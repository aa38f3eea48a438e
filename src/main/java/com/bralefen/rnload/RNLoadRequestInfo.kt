/*
 * Immutable pair of a bundle key and its current version string.
 */
package com.bralefen.rnload

import androidx.annotation.Keep

@Keep
data class RNLoadRequestInfo(val bundleKey: String, val currentVersion: String)
