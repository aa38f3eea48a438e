/*
 * Sets out the contract between a feed comment screen and its presenter: the presenter takes a
 * feed id and comment actions, and reports back through View callbacks with comment lists, added
 * or deleted comments, favorite outcomes, errors or an empty state.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.kotlin.Failure

interface FeedCommentContract {
    interface View {
        fun showCommentList(data: List<FeedCommentItem>?, hasMore: Boolean, fromRefresh: Boolean)
        fun showComments(data: FeedCommentItemList)
        fun onCommentAdded(comment: FeedCommentItem?)
        fun onCommentDeleted(comment: FeedCommentItem?)
        fun onFavoriteUpdated(data: CommentFavoriteUpdate)
        /**
         * Pairs the failure with a CommentFavoriteParam, the type that favoriteComment and
         * unfavoriteComment take.
         */
        fun onFavoriteFailed(failure: Failure, param: CommentFavoriteParam)
        fun showError(failure: Failure)
        fun showEmpty()
    }

    interface Presenter {
        fun attachView(view: View)
        /**
         * Callers that omit showDialog get true, and overriding implementations inherit this
         * default because Kotlin forbids them from redeclaring it.
         */
        fun refreshData(feedId: String, showDialog: Boolean = true)
        fun addComment(param: AddCommentRequestParam)
        fun deleteComment(param: DeleteCommentRequestParam)
        fun favoriteComment(param: CommentFavoriteParam)
        fun unfavoriteComment(param: CommentFavoriteParam)
    }
}
