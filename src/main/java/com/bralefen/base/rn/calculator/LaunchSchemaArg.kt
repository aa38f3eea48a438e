/*
 * Holds two nullable strings, url and withDic, either of which may be absent.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class LaunchSchemaArg(
    val url: String?, val withDic: String?
)
