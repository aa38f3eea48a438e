package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem

/** A comment of the feed relateId to delete. */
class DeleteCommentRequestParam(val relateId: String, val comment: FeedCommentItem)
