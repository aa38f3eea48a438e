/*
 * Wraps a section title; defaultInstance shares one instance using DEFAULT_TITLE.
 */
package com.bralefen.nearby.live

data class NearbyLiveTitle(val title: String) {

    companion object {
        const val DEFAULT_TITLE = "附近直播"

        val defaultInstance = NearbyLiveTitle(DEFAULT_TITLE)
    }
}
