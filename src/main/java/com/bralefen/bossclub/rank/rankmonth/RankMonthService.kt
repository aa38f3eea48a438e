package com.bralefen.bossclub.rank.rankmonth

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.rank.entity.ProomRankEntity

/**
 * Asks for one page of the party rooms' month rank; an answer Gson can't read becomes an empty
 * page.
 */
object RankMonthService : BossClubService<ProomRankEntity, RankMonthParams>(
    "/BossClub/getProomMonthRank",
    { JSONUtils.fromJson(ProomRankEntity::class.java, it.toString()) ?: ProomRankEntity() }
)
