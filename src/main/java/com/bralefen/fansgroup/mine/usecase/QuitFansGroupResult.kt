/*
 * Holds the toast text and the offset that a quit request returns.
 */
package com.bralefen.fansgroup.mine.usecase

class QuitFansGroupResult(
    val toast: String,
    val offset: Int
)
