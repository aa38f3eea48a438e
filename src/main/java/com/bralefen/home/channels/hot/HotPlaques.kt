/*
 * Hot-list row carrying a single PlaquesFeed to be displayed.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.PlaquesFeed

data class HotPlaques(val plaques: PlaquesFeed) : HotItem()
