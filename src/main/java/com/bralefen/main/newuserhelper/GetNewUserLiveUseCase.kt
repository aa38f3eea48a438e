package com.bralefen.main.newuserhelper

import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.UseCase
import com.bralefen.network.LiveServiceNet

/** One more page of the new-user guide's lives, asked of [service]. */
class GetNewUserLiveUseCase(
    private val service: LiveServiceNet<NewUserLiveData, NewUserUseCaseServiceParams>
) : UseCase<NewUserLiveData, NewUserUseCaseServiceParams>() {

    override fun run(params: NewUserUseCaseServiceParams, onResult: (Either<Failure, NewUserLiveData>) -> Unit) {
        service.request(params, onResult)
    }
}

/** The list's name sent to the server (the guide's tag), the page's start and its size, as the guide's first request sends them. */
class NewUserUseCaseServiceParams(name: String, offset: Int, num: Int) : Params() {
    init {
        map["name"] = name
        map["offset"] = offset.toString()
        map["num"] = num.toString()
    }
}
