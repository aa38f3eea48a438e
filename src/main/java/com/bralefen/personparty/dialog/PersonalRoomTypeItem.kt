/*
 * Display data for one room type card: title, icon URL and background color.
 */
package com.bralefen.personparty.dialog

data class PersonalRoomTypeItem(
    val name: String,
    val icon: String,
    val bgColor: Int,
)
