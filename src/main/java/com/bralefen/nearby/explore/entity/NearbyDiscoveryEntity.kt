package com.bralefen.nearby.explore.entity

/**
 * The nearby discovery page's answer (parseDiscovery): the order of its sections ([layout]), the
 * page title, the sections' feeds and the offset of the next page.
 */
class NearbyDiscoveryEntity {
    var layout: List<String> = emptyList()
    var title: String = ""
    var feeds: NearbyFeedsEntity = NearbyFeedsEntity()
    var offset: String = ""
}
