package com.bralefen.bossclub.router

import com.bralefen.bossclub.rank.bossrank.BossRankFragment

/** Where the boss club page goes from its title: the boss rank and the room list. */
interface BossClubRouter {
    fun showBossRank(args: BossRankFragment.Companion.BossRankArgs)

    fun showRoomList()
}
