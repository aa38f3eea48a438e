package com.bralefen.pk.competition

/**
 * The rank part of a battle report item: a PkRankInfo (badge and counts) or a RankInfo
 * (position and score); AbstractRankInfoAdapter picks the kind from the keys present. [extra]
 * is what the concrete kinds leave for later use (they pass null).
 */
abstract class AbstractRankInfo(val extra: Any?)
