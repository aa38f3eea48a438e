package com.bralefen.dynamic

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.feed.BaseFocusFeed

/** The dynamic detail's first page: the feed, its first comments and its comment total. */
class DynamicDetailBean(val feed: BaseFocusFeed?, val comments: List<FeedCommentItem>?, val total: Int)
