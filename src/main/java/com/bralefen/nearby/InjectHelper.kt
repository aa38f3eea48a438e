// Written for the build: the first commit lacks it. Holds the app's NearbyInterface, which the main
// screen installs when the home categories name a nearby sub category (MainActivityHelper).
package com.bralefen.nearby

import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub

object InjectHelper {
    @JvmStatic
    var nearbyInterface: NearbyInterface? = null

    @JvmStatic
    fun injectNearby(sub: HjFeedCategoryItemSub) {
        nearbyInterface = NearbyInterfaceImpl
    }
}
