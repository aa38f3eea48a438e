package com.bralefen.video.widget

/**
 * The comment that a favorite or unfavorite request is about: the feed it belongs to (relate_id)
 * and the comment's own id.
 */
data class CommentFavoriteParam(val relateId: String, val commentId: String)
