/*
 * Runs comment add, delete, favorite and unfavorite requests through their case objects and
 * forwards each result to one CommentActionListener. Each public method calls its case with a
 * callback, the callback splits the Either into a failure and a success handler, and those
 * handlers call the listener. setListener should come before any request, since results arriving
 * while no listener is set are dropped.
 */
package com.bralefen.dynamic

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.finder.event.FinderEvents
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.video.widget.AddCommentCase
import com.bralefen.video.widget.AddCommentRequestParam
import com.bralefen.video.widget.CommentFavoriteParam
import com.bralefen.video.widget.CommentFavoriteUpdate
import com.bralefen.video.widget.DeletaCommentCase
import com.bralefen.video.widget.DeleteCommentRequestParam
import com.bralefen.video.widget.FavoriteCommentCase
import com.bralefen.video.widget.UnFavoriteCommentCase
import com.lidroid.xutils.BaseBean

class DynamicCommentUseCase {

    /**
     * The add case is built with an event tag for dynamic interactions; the other cases take no
     * arguments.
     */
    private val addCase = AddCommentCase(FinderEvents.DynamicInteractive.other)

    private val deleteCase = DeletaCommentCase()

    private val unfavoriteCase = UnFavoriteCommentCase()

    private val favoriteCase = FavoriteCommentCase()

    private var listener: CommentActionListener? = null

    fun setListener(listener: CommentActionListener) {
        this.listener = listener
    }

    fun unfavoriteComment(favoriteParam: CommentFavoriteParam) {
        unfavoriteCase(favoriteParam) {
            onUnfavoriteResult(favoriteParam, it)
        }
    }

    /**
     * Either.either runs the first lambda for a failure and the second for a success; the favorite
     * param is captured so both outcomes can name the comment.
     */
    private fun onUnfavoriteResult(param: CommentFavoriteParam, result: Either<Failure, BaseBean>) {
        result.either(
            { it: Failure -> onUnfavoriteFailure(param, it) },
            { it: BaseBean -> onUnfavoriteSuccess(param, it) }
        )
    }


    private fun onUnfavoriteFailure(param: CommentFavoriteParam, failure: Failure) {
        listener?.onFavoriteFailure(failure, param)
    }

    private fun onUnfavoriteSuccess(param: CommentFavoriteParam, bean: BaseBean) {
        // The first argument is false here and true in onFavoriteSuccess, which is how the
        // listener tells the two actions apart; the BaseBean body is not read.
        listener?.onFavoriteUpdate(CommentFavoriteUpdate(false, param.commentId, 1))
    }

    fun addComment(addCommentParam: AddCommentRequestParam) {
        addCase(addCommentParam) {
            onAddCommentResult(it)
        }
    }

    private fun onAddCommentResult(result: Either<Failure, FeedCommentItem>) {
        // Function references replace the lambdas used for favorites, since these handlers take
        // only the result value and need no param.
        result.either(::onAddCommentFailure, ::onAddCommentSuccess)
    }

    private fun onAddCommentSuccess(comment: FeedCommentItem) {
        listener?.onAddCommentSuccess(comment)
    }

    private fun onAddCommentFailure(failure: Failure) {
        listener?.onFailure(failure)
    }

    fun deleteComment(deleteCommentParam: DeleteCommentRequestParam) {
        deleteCase(deleteCommentParam) {
            onDeleteCommentResult(it)
        }
    }

    private fun onDeleteCommentResult(result: Either<Failure, FeedCommentItem>) {
        result.either(::onDeleteCommentFailure, ::onDeleteCommentSuccess)
    }

    private fun onDeleteCommentFailure(failure: Failure) {
        listener?.onFailure(failure)
    }

    private fun onDeleteCommentSuccess(comment: FeedCommentItem) {
        // The item passed on is the one the delete case returns, not the request param.
        listener?.onDeleteCommentSuccess(comment)
    }

    fun favoriteComment(favoriteParam: CommentFavoriteParam) {
        favoriteCase(favoriteParam) {
            onFavoriteResult(favoriteParam, it)
        }
    }

    private fun onFavoriteResult(param: CommentFavoriteParam, result: Either<Failure, BaseBean>) {
        result.either({
            onFavoriteFailure(param, it)
        }, {
            onFavoriteSuccess(param, it)
        })
    }

    private fun onFavoriteFailure(param: CommentFavoriteParam, failure: Failure) {
        listener?.onFavoriteFailure(failure, param)
    }

    private fun onFavoriteSuccess(param: CommentFavoriteParam, bean: BaseBean) {
        listener?.onFavoriteUpdate(CommentFavoriteUpdate(true, param.commentId, 1))
    }

}
