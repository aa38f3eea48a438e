/*
 * Carries a nullable uuid and page name, and @Keep preserves it under code shrinking.
 */
package com.bralefen.base.rn

import androidx.annotation.Keep

@Keep
data class PageNotExistArg(
    val uuid: String?,
    val pageName: String?
)
