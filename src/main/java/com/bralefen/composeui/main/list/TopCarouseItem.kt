/*
 * Display data for one item, with a derived hot flag.
 */
package com.bralefen.composeui.main.list

data class TopCarouseItem(
    val id: String,
    val title: String,
    val cover: String,
    val heat: Long,
    val type: Int,
    val coverMusk: String,
    val subIcon: String,
    val subTitle: String,
    val bottomIcon: String,
) {
    /**
     * True only when type is 1.
     */
    val hot: Boolean = type == 1
}
