package com.bralefen.bossclub.main

/**
 * The club's task tab; every role gets it first. source says who looks (see
 * [BossClubTitle.source]) and isAnchor whether it is the room's anchor.
 */
data class TaskTab(val roomInfo: RoomInfo, val source: String, val isAnchor: Boolean) : BossClubTabs()
