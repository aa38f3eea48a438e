/*
 * Unfavorites a comment by sending an asynchronous GET request with the relate id, the comment id
 * and the current user id, then reports the outcome through the onResult callback. A non-null
 * response body becomes Either.Right. A null body becomes a server error, and a transport or
 * server failure becomes an ErrorFailure carrying errno and the message. The in-flight request
 * handle is kept in task until a callback clears it.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.lidroid.xutils.BaseBean

class UnFavoriteCommentCase : UseCase<BaseBean, CommentFavoriteParam>() {
    private var task: HttpTask? = null
    override fun run(params: CommentFavoriteParam, onResult: (Either<Failure, BaseBean>) -> Unit) {

        val request = ModelRequest<BaseBean>(0,HttpConstant.REPLY.UNFAVORITE_COMMENT, object : ModelRequestListener<BaseBean> {
            override fun onResponse(response: BaseBean?) {
              // A successful callback with no body is still reported as a failure, so callers
              // never receive a null Right.
              if(response==null){
                  onResult(Either.Left(Failure.ServerError()))
                  return
              }
                onResult(Either.Right(response))
                task = null
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                onResult(Either.Left(ErrorFailure(errno,msg)))
                task = null
            }

            override fun onAsyncResponse(bean: BaseBean?) {

            }
        })

        request.addGetParameter("relate_id",params.relateId)
        request.addGetParameter("comment_id",params.commentId)
        request.addGetParameter("user_id", UserUtilsLite.getUserId())
        // The handle stays in task while the request runs; a Right result or onFailure sets it
        // back to null.
        task = HttpClient.executeAsync(request)
    }
}
