/*
 * Tab entry holding only the room; the view model adds it for anchors only, as their second tab.
 */
package com.bralefen.bossclub.main

data class MyWishTab(val roomInfo: RoomInfo) : BossClubTabs() {
}
