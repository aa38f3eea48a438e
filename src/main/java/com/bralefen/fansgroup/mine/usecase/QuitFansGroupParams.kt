/*
 * Carries the anchor id and an offset for quitting; the offset defaults to -1.
 */
package com.bralefen.fansgroup.mine.usecase

data class QuitFansGroupParams(
    val anchorId: String,
    val offset: Int = -1
)
