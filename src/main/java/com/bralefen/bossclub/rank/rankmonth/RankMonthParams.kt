package com.bralefen.bossclub.rank.rankmonth

import com.bralefen.kotlin.ParamsAny

/**
 * A request for the next page of the month rank: items are the rows already shown, and the page
 * starts after the rooms among them.
 */
data class RankMonthParams(val items: List<SealedProomRankMonth>) : ParamsAny() {
    init {
        params()["offset"] = items.count { it is SealedProomRankMonth.ProomRankMonth }
    }
}
