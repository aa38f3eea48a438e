/*
 * Display data for one featured party room card.
 */
package com.bralefen.composeui.main.list

data class PartyFeaturedRoomUiModel(
    val title: String,
    val heatCount: Long,
    val cover: String,
    val avatars: List<String>,
    val target: String
)
