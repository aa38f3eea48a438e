package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The room a boss club belongs to: its id, name and icon, the id of its group chat, and whether
 * the user manages the room. The club page and its tabs carry it (parcelled with them).
 */
@Parcelize
data class RoomInfo(
    val roomId: String,
    val roomName: String,
    val roomIcon: String,
    val chatId: String,
    val isManager: Boolean
) : Parcelable
