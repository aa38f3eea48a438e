package com.bralefen.bossclub.main

/**
 * The club's privilege tab, shown to users who are not members; it names the club it advertises.
 */
data class PrivilegeTab(val roomInfo: RoomInfo, val clubInfo: ClubInfo) : BossClubTabs()
