/*
 * Icon-section entry with the same nullable fields as MainExtendDataCommonItem.
 */
package com.bralefen.bean.drawer

data class MainExtendDataIconItem(
    val name: String?,
    val icon: String?,
    val url: String?
)
