/*
 * Holds two nullable strings, each paired by name with its own nullable ValueDesc list.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class AuthorLiveMonthly(
    val lastYearMonth: String?,
    val lastMonthLiveData: List<ValueDesc>?,
    val nowYearMonth: String?,
    val nowMonthLiveData: List<ValueDesc>?
)
