/*
 * Link block with a title, an optional avatar list and a scheme string.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class MoreBean(
    val title: String,
    val avatars: List<String>?,
    val scheme: String
)
