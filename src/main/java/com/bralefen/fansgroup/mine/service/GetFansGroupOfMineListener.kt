/*
 * Turns ModelRequestListener callbacks into one Either result for the caller. A non-null body goes
 * through the caller's transform into Right. A null body, or any call to onFailure, becomes
 * Left(ServerError).
 */
package com.bralefen.fansgroup.mine.service

import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

internal class GetFansGroupOfMineListener<T>(
        private val transform: (MyJoinedClubListData) -> T,
        private val onResult: (Either<out Failure, out T>) -> Unit
) : ModelRequestListener<MyJoinedClubListData> {

    override fun onResponse(data: MyJoinedClubListData?) {
        val result: Either<Failure, T> = if (data == null) {
            Either.Left(Failure.ServerError())
        } else {
            Either.Right(transform(data))
        }
        onResult(result)
    }


    /**
     * Left empty, so within this class only onResponse and onFailure ever call onResult.
     */
    override fun onAsyncResponse(data: MyJoinedClubListData?) {

    }

    override fun onFailure(error: HttpError?, code: Int, message: String?, data: MyJoinedClubListData?) {
        onResult(Either.Left(Failure.ServerError()))
    }
}
