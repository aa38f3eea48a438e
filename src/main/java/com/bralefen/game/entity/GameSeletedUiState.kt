/*
 * Records the current filter picks as an immutable value, and each field starts at a default.
 */
package com.bralefen.game.entity

import com.bralefen.bean.AuchorBean
import com.bralefen.game.viewmodel.GameTeamViewModel2

data class GameSeletedUiState(

    val gameSeletedIndex: Int = -1,

    val seletedSex: AuchorBean.GENDER_TYPE = AuchorBean.GENDER_TYPE.UNKNOWN,

    val seletedPrice: String = GameTeamViewModel2.defaultValue,

    val seletedSegment: String = GameTeamViewModel2.defaultValue
)
