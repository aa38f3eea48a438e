/*
 * Adds a watch count to the common nearby live feed fields.
 */
package com.bralefen.nearby.live

class NearbyVoiceLiveFeed(
        val watchCount: Long,
        image: String,
        cornerText: String,
        authorName: String,
        liveId: String
) :
        CommonNearbyLiveFeed(image, cornerText, authorName, liveId)
