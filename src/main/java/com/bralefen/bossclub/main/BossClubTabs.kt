/*
 * Sealed root of the tab entries that BossClubViewPager lists in display order.
 */
package com.bralefen.bossclub.main

sealed class BossClubTabs {
}
