/*
 * Holds a bundle's key, version, URL, MD5 and mutable localPath, each defaulting to empty.
 */
package com.bralefen.rnload

import androidx.annotation.Keep

@Keep
data class RNBundleItem(
                val bundleKey:String = "",
                val version:String = "",
                val bundleUrl: String = "",
                val md5: String = "",
                var localPath:String = ""
                )
