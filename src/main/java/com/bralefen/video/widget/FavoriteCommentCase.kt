package com.bralefen.video.widget

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.lidroid.xutils.BaseBean

/** Marks a comment as a favorite (REPLY/FAVORITE_COMMENT), as UnFavoriteCommentCase takes the mark away. */
class FavoriteCommentCase : UseCase<BaseBean, CommentFavoriteParam>() {
    override fun run(params: CommentFavoriteParam, onResult: (Either<Failure, BaseBean>) -> Unit) {
        val request = ModelRequest<BaseBean>(0, HttpConstant.REPLY.FAVORITE_COMMENT, object : ModelRequestListener<BaseBean> {
            override fun onResponse(response: BaseBean?) {
                onResult(if (response == null) Either.Left(Failure.ServerError()) else Either.Right(response))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        })
        request.addGetParameter("relate_id", params.relateId)
        request.addGetParameter("comment_id", params.commentId)
        request.addGetParameter("user_id", UserUtilsLite.getUserId())
        HttpClient.executeAsync(request)
    }
}
