/*
 * Holds display values for a relation view: a left and a right avatar, each with border and
 * background colours, a cp icon, a cp name with its colours, and the relation items.
 */
package com.bralefen.composeui.relation

import androidx.compose.ui.graphics.Color

data class UserRelationUiModel(
    val avatarCpLeft: String,
    val avatarCpLeftBorder: Color,
    val avatarCpLeftBgColor: Color,
    val avatarCpRight: String,
    val avatarCpRightBorder: Color,
    val avatarCpRightBgColor: Color,

    val cpIcon: String,
    val cpName: String,
    val cpNameBgColor: Color,
    val cpNameTextColor: Color,

    val relationItems: List<UserRelationItem>
)
