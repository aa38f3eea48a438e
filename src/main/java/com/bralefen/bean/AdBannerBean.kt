/*
 * Holds one banner entry's text, level, scene, scheme and URL, all nullable.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class AdBannerBean(
    val desc: String? = null,
    val level: Int? = null,
    val scene: String? = null,
    val scheme: String? = null,
    val url: String? = null
)
