package com.bralefen.bean.comment

import com.bralefen.bean.feed.IParser
import org.json.JSONObject

/**
 * One page of a feed's comments (REPLY/COMMENTS): the comments, whether a next page follows, the
 * cursor that asks for it and the feed's comment total.
 */
class FeedCommentItemList {
    var offset: String = ""
    var more: Boolean = false
    var total: Int = 0
    var comments_first: List<FeedCommentItem>? = null

    /** Reads the page under the keys its fields name; missing keys read as org.json defaults. */
    class FeedCommentParser : IParser<FeedCommentItemList> {
        override fun parse(json: JSONObject): FeedCommentItemList {
            val list = FeedCommentItemList()
            list.offset = json.optString("offset")
            list.more = json.optBoolean("more")
            list.total = json.optInt("total")
            val array = json.optJSONArray("comments_first")
            if (array != null) {
                list.comments_first = (0 until array.length()).map { FeedCommentItem.from(array.optJSONObject(it)) }
            }
            return list
        }
    }
}
