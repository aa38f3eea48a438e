package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * Collects a done task's reward; the answer tells the task's reward_status (1 received). A
 * refusal with a message keeps the message.
 */
class PickTaskRewardServiceImpl : GetService<PickTaskRewardParams, PickTaskRewardResult> {
    override fun <T> run(params: PickTaskRewardParams, onResult: (Either<Failure, T>) -> Unit, transform: (PickTaskRewardResult) -> T) {
        FansGroupManagerV2.getInstance().pickTaskReward(params.anchorId, params.clubId, params.taskId, params.uid, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                val received = json?.optJSONObject("data")?.optInt("reward_status") == 1
                onResult(Either.Right(transform(PickTaskRewardResult(received))))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, json: JSONObject?) {
                onResult(Either.Left(if (!msg.isNullOrEmpty()) MessageFailure(msg) else Failure.ServerError()))
            }
        })
    }
}
