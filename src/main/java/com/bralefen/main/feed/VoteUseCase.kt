/*
 * Sends a vote as an asynchronous request with voteid and options as GET parameters. run builds a
 * ModelRequest to HttpConstant.Vote.URL with a VoteResultListener that reports to onResult. It
 * then keeps the HttpTask returned by HttpClient.executeAsync.
 */
package com.bralefen.main.feed

import com.bralefen.bean.feed.VoteParam
import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest

class VoteUseCase : UseCase<VoteResult, VoteParam>() {
    /**
     * Holds the in-flight task; VoteResultListener resets it to null through setTask once a result
     * or failure arrives.
     */
    private var task: HttpTask? = null

    override fun run(params: VoteParam, onResult: (Either<Failure, VoteResult>) -> Unit) {
        val request: HttpRequest<VoteResult> = ModelRequest(
            0,
            HttpConstant.Vote.URL,
            VoteResultListener(onResult, this)
        )
        request.addGetParameter("voteid", params.voteid)
        request.addGetParameter("options", params.options)

        task = HttpClient.executeAsync(request)
    }

    fun setTask(task: HttpTask?) {
        this.task = task
    }
}
