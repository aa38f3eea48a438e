/*
 * Data for one drawer activity tile. Only icon and title are drawn, and the whole object goes to
 * the click callback.
 */
package com.bralefen.composeui.main.drawer

data class DrawerActivityItemBean(
    val icon: String,
    val schema: String,
    val title: String
)
