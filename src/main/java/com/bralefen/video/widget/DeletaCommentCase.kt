package com.bralefen.video.widget

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

/** Deletes a comment of a feed (REPLY/DELETE_COMMENT); the result is the comment that went. */
class DeletaCommentCase : UseCase<FeedCommentItem, DeleteCommentRequestParam>() {
    override fun run(params: DeleteCommentRequestParam, onResult: (Either<Failure, FeedCommentItem>) -> Unit) {
        val request = JsonRequest(HttpRequest.METHOD_POST, HttpConstant.REPLY.DELETE_COMMENT, object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                onResult(Either.Right(params.comment))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }
        })
        request.addPostParameter("relate_id", params.relateId)
        request.addPostParameter("comment_id", params.comment.comment_id)
        request.addPostParameter("user_id", UserUtilsLite.getUserId())
        HttpClient.executeAsync(request)
    }
}
