/*
 * Holds an Int amount, a nullable validDay string and four nullable lists of ValueDesc or
 * ValueDescColor items.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class AuthorLiveDaily(
    val amount: Int,
    val dateList: List<ValueDesc>?,
    val liveDurData: List<ValueDesc>?,
    val liveQuestion: List<ValueDesc>?,
    val liveSourceData: List<ValueDescColor>?,
    val validDay: String?
)
