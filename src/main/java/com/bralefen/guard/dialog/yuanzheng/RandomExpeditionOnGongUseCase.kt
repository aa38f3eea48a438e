/*
 * Fetches the invade message record for an author through VirtualGuardNet and delivers it to the
 * caller as an Either. The async response callback copies the counters into a
 * RandomExpeditionOnGongState, rebuilds the response's onGongingMessageList from
 * invadeMessageList, then hands the same response object back as Right. A null response or a
 * network failure yields Left ServerError. The pending HttpTask is held while the request runs and
 * cleared through setTask once a callback finishes.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.text.TextUtils
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionInvadeMessage
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener

class RandomExpeditionOnGongUseCase() : UseCase<RandomExpeditionInvadeMessage, RandomExpeditionOnGongParams>() {

    private var task: HttpTask? = null

    private var state: RandomExpeditionOnGongState? = null

    override fun run(params: RandomExpeditionOnGongParams, onResult: (Either<Failure, RandomExpeditionInvadeMessage>) -> Unit) {
        // With an empty or null author no request is sent and onResult is never called.
        if (TextUtils.isEmpty(params.author)) {
            return
        }
        task = VirtualGuardNet.getInvadeMessage(params.author, object : ModelRequestListener<RandomExpeditionInvadeMessage> {
            override fun onAsyncResponse(response: RandomExpeditionInvadeMessage?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                }
                response?.let {
                    setState(RandomExpeditionOnGongState(it.currentNum, it.invadeNum, it.endInvade))
                    // The list is cleared before refilling, so it ends up with exactly one item
                    // per invadeMessageList entry, or none when that list is null.
                    it.onGongingMessageList.clear()
                    it.invadeMessageList?.forEach { info ->
                        it.onGongingMessageList.add(RandomExpeditionOnGongMessageItem(info.level, info.message, info.time, info.timestamp))
                    }
                }
                response?.let {
                    onResult(Either.Right(it))
                }
                setTask(null)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: RandomExpeditionInvadeMessage?) {
                onResult(Either.Left(Failure.ServerError()))
                setTask(null)
            }

            override fun onResponse(response: RandomExpeditionInvadeMessage?) {
            }
        })
    }

    fun setTask(task: HttpTask?) {
        this.task = task
    }

    fun setState(state: RandomExpeditionOnGongState?) {
        this.state = state
    }

}
