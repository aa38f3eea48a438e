/*
 * Groups a nearby section's title with its list of live feeds.
 */
package com.bralefen.nearby.live

data class NearbyLiveWrapper(val title: NearbyLiveTitle,
                             val lives: List<NearbyLiveFeed>)
