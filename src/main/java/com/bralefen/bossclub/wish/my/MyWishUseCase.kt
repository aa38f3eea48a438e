/*
 * Runs the shared service and turns a successful MyWishEntity into a MyWish for the caller's
 * callback.
 */
package com.bralefen.bossclub.wish.my

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * 我的愿望
 */
class MyWishUseCase : UseCase<MyWish, MyWishService.Param>() {
    override fun run(params: MyWishService.Param, onResult: (Either<Failure, MyWish>) -> Unit) {
        MyWishService.instance.run(params) {
            onResult(it.map {
                // A missing icon or task text becomes an empty string, and a missing gift id
                // becomes "0"; num and targetNum form the progress.
                MyWish(it.leftTime, it.giftIcon ?: "", it.taskContent ?: "", MyWish.Progress(it.num, it.targetNum), it.getPercentage(), it.giftId ?: "0")
            })
        }
    }
}
