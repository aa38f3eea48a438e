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

/**
 * Adds a comment under a feed (REPLY/ADD_COMMENT); from tells the page it was written on. The
 * answer's data is the comment as stored.
 */
class AddCommentCase(private val from: String) : UseCase<FeedCommentItem, AddCommentRequestParam>() {
    override fun run(params: AddCommentRequestParam, onResult: (Either<Failure, FeedCommentItem>) -> Unit) {
        val request = JsonRequest(HttpRequest.METHOD_POST, HttpConstant.REPLY.ADD_COMMENT, object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                onResult(Either.Right(FeedCommentItem.from(jsonObject?.optJSONObject("data"))))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }
        })
        request.addPostParameter("relate_id", params.relateId)
        request.addPostParameter("content", params.content)
        request.addPostParameter("reply_id", params.replyId)
        request.addPostParameter("user_id", UserUtilsLite.getUserId())
        request.addPostParameter("from", from)
        HttpClient.executeAsync(request)
    }
}
