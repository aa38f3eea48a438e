package com.bralefen.home.channels.city

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PlaquesFeed
import com.bralefen.main.exploretag.nearby.CityIconManager

/** A row of the city channel; CityChannelAdapter shows each kind with its own holder. */
sealed class CityListItem

/** A city's card: its picture and name; a tap goes to the list's listener. */
data class CityCard(val city: CityIconManager.CityIconBean) : CityListItem()

/** The row that asks for the location permission. */
object CityPermission : CityListItem()

/** The bar of the selected city; a tap opens all cities. */
data class CityBar(val city: CityIconManager.CityIconBean) : CityListItem()

/** A live of the city. */
data class CityFeed(val feed: LiveFeed) : CityListItem()

/** A row of tiles. */
data class TilesItem(val feed: PlaquesFeed) : CityListItem()
