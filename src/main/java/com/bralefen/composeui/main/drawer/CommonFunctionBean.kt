/*
 * Plain data holder pairing an icon string, a schema string and a display name.
 */
package com.bralefen.composeui.main.drawer

data class CommonFunctionBean(
    val icon: String,
    val schema: String,
    val name: String
)
