/*
 * Pairs the ordered tab list with the index of the tab to open first.
 */
package com.bralefen.bossclub.main

data class BossClubViewPager(val selected: Int, val tabs: List<BossClubTabs>) {
}
