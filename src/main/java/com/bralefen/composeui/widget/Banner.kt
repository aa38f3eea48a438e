/*
 * Pairs a banner's image string with its schema string; desc stays private.
 */
package com.bralefen.composeui.widget

data class Banner(
    val image: String,
    val schema: String,
    private val desc: String
)
