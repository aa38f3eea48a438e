package com.bralefen.bean.comment

/**
 * One comment under a feed. The comment lists, the comment use case and its listeners hand it on
 * whole; no line reads a field of it.
 */
class FeedCommentItem
