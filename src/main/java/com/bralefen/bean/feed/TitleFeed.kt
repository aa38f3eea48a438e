package com.bralefen.bean.feed

/**
 * A section title row inside a feed list (type [BaseFeed.TYPE_TITLE]); it carries only its text.
 */
class TitleFeed(var title: String? = "") : BaseFeed() {

    init {
        type = TYPE_TITLE
    }
}
