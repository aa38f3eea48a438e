/*
 * Identifies the anchor whose fan group is left; offset defaults to an empty string.
 */
package com.bralefen.fansgroup.joined.usecase

data class QuitFansGroupParams(
    val anchorId: String,
    val offset: String = ""
)
