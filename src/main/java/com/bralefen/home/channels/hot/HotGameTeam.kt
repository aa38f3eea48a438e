package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.GameTeamFeed2

/** The game team card of the hot list: the feed that it shows. */
data class HotGameTeam(val feed: GameTeamFeed2?) : HotItem()
