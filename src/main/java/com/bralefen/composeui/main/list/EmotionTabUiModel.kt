/*
 * Holds one tab's rank key, display name and two icon URLs.
 */
package com.bralefen.composeui.main.list

data class EmotionTabUiModel(
    val rankName: String,
    val name: String,
    val iconSelected: String,
    val iconUnselected: String,
)
