/*
 * Receives the outcomes of DynamicCommentUseCase. Add and delete failures both go to onFailure,
 * while favorite and unfavorite share onFavoriteUpdate on success and onFavoriteFailure on
 * failure.
 */
package com.bralefen.dynamic

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.kotlin.Failure
import com.bralefen.video.widget.CommentFavoriteParam
import com.bralefen.video.widget.CommentFavoriteUpdate

interface CommentActionListener {

    fun onAddCommentSuccess(comment: FeedCommentItem?)

    fun onDeleteCommentSuccess(comment: FeedCommentItem?)

    fun onFavoriteUpdate(update: CommentFavoriteUpdate)

    fun onFavoriteFailure(failure: Failure, comment: CommentFavoriteParam)

    fun onFailure(failure: Failure)
}
