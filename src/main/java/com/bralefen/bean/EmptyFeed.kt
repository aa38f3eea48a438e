/*
 * Empty-state feed item with text and a size; init fixes the inherited type to -5.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BaseFeed

class EmptyFeed : BaseFeed() {
    var emptyText: String? = ""

    var width = 0
    var height = 0

    init {
        type = -5
    }
}
