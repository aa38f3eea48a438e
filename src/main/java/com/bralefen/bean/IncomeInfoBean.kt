/*
 * Holds yesterday and month income values plus a detail URL, each defaulted.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class IncomeInfoBean(
    val yesterdayIncome: Int = 0,
    val monthIncome: Int = 0,
    val incomeDetailUrl: String = ""
)
