package com.bralefen.welcome.video

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

/**
 * Whether a user is live now: FEED/CHECK_USER_IS_LIVING (uid) answers with the live's feed
 * (data.feed), or without one when the user is not live.
 */
class CheckUserIsLivingUseCase {

    private class UidParams(uid: String) : Params() {
        init {
            map["uid"] = uid
        }
    }

    private object Service : LiveServiceNetX<UserLiving, UidParams>(
        HttpConstant.FEED.CHECK_USER_IS_LIVING,
        { data -> UserLiving(data.optJSONObject("feed")?.let { LiveFeed.fromJSON(it) }) },
        UserLiving::class.java
    )

    fun check(uid: String, onResult: (Either<Failure, UserLiving>) -> Unit) {
        Service.execute(UidParams(uid), onResult)
    }
}
