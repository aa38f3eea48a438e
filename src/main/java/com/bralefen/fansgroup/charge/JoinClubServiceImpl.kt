package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.FansGroupManager
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Joins the user to the group through Club/join. A refusal for the balance (errno 2202, as the
 * gift panels read it) is a [NotEnoughMoneyFailure]; another refusal with a message keeps it.
 */
class JoinClubServiceImpl : GetService<JoinClubParams, JoinClubBean> {
    override fun <T> run(params: JoinClubParams, onResult: (Either<Failure, T>) -> Unit, transform: (JoinClubBean) -> T) {
        FansGroupManager.getInstance().joinFansGroup(params.anchorId, params.clubId, UserUtilsLite.getUserId(), params.duration, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                val bean = json?.optJSONObject("data")?.let { Gson().fromJson(it.toString(), JoinClubBean::class.java) } ?: JoinClubBean()
                onResult(Either.Right(transform(bean)))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, json: JSONObject?) {
                onResult(Either.Left(when {
                    errno == ERRNO_NOT_ENOUGH_MONEY -> NotEnoughMoneyFailure()
                    !msg.isNullOrEmpty() -> MessageFailure(msg)
                    else -> Failure.ServerError()
                }))
            }
        })
    }

    companion object {
        const val ERRNO_NOT_ENOUGH_MONEY = 2202
    }
}
