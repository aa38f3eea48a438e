package com.bralefen.video.widget

/**
 * A comment's favorite mark changed: favorited (true) or unfavorited (false), which comment, and
 * by how many favorites.
 */
class CommentFavoriteUpdate(val favorite: Boolean, val commentId: String, val count: Int)
