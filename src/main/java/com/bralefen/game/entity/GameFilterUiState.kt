/*
 * Holds the immutable filter option lists: sex options default to unknown, female and male, while
 * the price and segment lists start empty.
 */
package com.bralefen.game.entity

import com.bralefen.bean.AuchorBean

data class GameFilterUiState(

    val sexFlow: List<AuchorBean.GENDER_TYPE> =
        listOf(AuchorBean.GENDER_TYPE.UNKNOWN, AuchorBean.GENDER_TYPE.FEMALE, AuchorBean.GENDER_TYPE.MALE),

    val priceFlow: List<String> = listOf(),

    val segmentFlow: List<String> = listOf()
)
