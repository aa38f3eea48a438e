/*
 * Tab entry holding only the room; the view model adds it for anchors only, as their last tab.
 */
package com.bralefen.bossclub.main

data class MyBossTab(val roomInfo: RoomInfo) : BossClubTabs() {
}
