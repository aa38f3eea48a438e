package com.bralefen.nearby.explore.entity

import com.bralefen.bean.ActivityBannerFeed

/** The sections of a nearby discovery page (parseFeeds); a section the answer lacks stays null. */
class NearbyFeedsEntity {
    var banner: ActivityBannerFeed? = null
    var ad: NearbyAd? = null
    var small: NearbySmall? = null
    var big: NearbyBig? = null
    var photo: NearbyPhoto? = null
}
