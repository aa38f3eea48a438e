/*
 * One charge option, with its price, duration, ratio and is_show value.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ChargeInfoItem(
    val price: Int,
    val duration: Int,
    val ratio: Float,
    val is_show: Int,
)
