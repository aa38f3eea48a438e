/*
 * One common-section entry with name, icon and url, each possibly null.
 */
package com.bralefen.bean.drawer

data class MainExtendDataCommonItem(
    val name: String?,
    val icon: String?,
    val url: String?
)
