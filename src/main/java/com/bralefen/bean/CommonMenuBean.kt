/*
 * Menu entry model whose redType string picks the badge style: hasRedDot and hasRedNum compare it
 * with the two companion constants, so any other value, an empty string or null shows neither.
 */
package com.bralefen.bean

import android.text.TextUtils

import androidx.annotation.Keep

/**
 * @description:通用菜单实体
 */
@Keep
data class CommonMenuBean(
    var scene: String? = null,
    var url: String? = null,
    val level: Int? = null,
    var desc: String? = null,
    var scheme: String? = null,
    var localDrawable: Int? = null,
    var redType: String? = "",
    var redCount: Int = 0,
    var count: Int = 0,
) {
    companion object {
        const val RED_TYPE_DOT = "dot"
        const val RED_TYPE_NUM = "num"
    }

    fun hasRedDot(): Boolean {
        return TextUtils.equals(redType, RED_TYPE_DOT)
    }
    fun hasRedNum(): Boolean {
        return TextUtils.equals(redType, RED_TYPE_NUM)
    }
}
