/*
 * Holds one headline row's image model string, title and subtitle.
 */
package com.bralefen.composeui.main.list

data class HeadLineItem(
    val image: String,
    val title: String,
    val subTitle: String,
)
