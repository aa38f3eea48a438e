/*
 * Callbacks that the game-team cards send back to their host: refresh, tab and filter choices,
 * barrage and room taps, anchor clicks, more and close. Title card holders pass their Compose
 * events to it one to one.
 */
package com.bralefen.game.adapter

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.game.entity.BarragesItem
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.Rooms

interface GameTeamListener {
    fun onRefresh()
    fun onTabSelected(index: Int)
    fun onGenderSelected(sex: AuchorBean.GENDER_TYPE)
    fun onPriceSelected(price: String)
    fun onSegmentSelected(segment: String)
    fun onExpandClick()
    fun onClearFilter()
    fun onBarrageClick(barrage: BarragesItem)
    fun onBarrageLike(barrage: BarragesItem)
    fun onRoomClick(room: Rooms)
    /**
     * Receives the tapped feed together with a list of feeds.
     */
    fun onFeedClick(feed: LiveFeed, rooms: List<LiveFeed>)
    fun onSchemaClick(schema: String)
    fun onUrlClick(url: String)
    fun onAnchorClick(item: GameTeamAnchorItem)
    fun onAnchorEnter(item: GameTeamAnchorItem)
    fun onMoreClick()
    fun onCloseClick()
}
