/*
 * JSON-mapped home entry whose icon and scheme travel with a numeric display flag.
 */
package com.bralefen.cloudcontrol

import androidx.annotation.Keep

/**
 * display 为 1 时可展示
 */
@Keep
data class MyHomeBralefenSelection(
    val display: Int,
    val icon: String,
    val scheme: String
) {
    fun canDisplay(): Boolean = display == 1
}
