/*
 * Loads the random expedition entity for a uid and author and flattens its pay config list into
 * configs, a list of RandomExpeditionConfig objects that each carry their reward info list. On an
 * async response the list is cleared and rebuilt, then the raw entity is passed back as Right. A
 * null response or a failure reports Left ServerError. Null strings from the server are replaced
 * by empty strings during the copy.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.text.TextUtils
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener

class RandomExpeditionUseCase(private val uid: String?, private val author: String?) :
        UseCase<RandomExpeditionEntity, Any?>() {

        private var task: HttpTask? = null

        /**
         * Rebuilt on every async response, so it reflects only the latest reply; a null response
         * or a null invadePayConfigList leaves it empty.
         */
        val configs = mutableListOf<RandomExpeditionConfig>()

        override fun run(params: Any?, onResult: (Either<Failure, RandomExpeditionEntity>) -> Unit) {
            // Both values must be non-empty; otherwise no request is made and onResult is not
            // called, which also makes the !! below hold.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(author)) {
                return
            }
            task = VirtualGuardNet.getRandomExpedition(uid!!, author!!, object : ModelRequestListener<RandomExpeditionEntity> {
                override fun onAsyncResponse(response: RandomExpeditionEntity?) {
                    response ?: onResult(Either.Left(Failure.ServerError()))
                    configs.clear()
                    response?.invadePayConfigList?.forEach { item ->
                        val rewardList = mutableListOf<RandomExpeditionRewardInfo>()
                        item.showRewardList.forEach {
                            rewardList.add(RandomExpeditionRewardInfo(it.icon ?: "", it.name ?: "", it.message ?: ""))
                        }
                        configs.add(RandomExpeditionConfig(item.topImage,item.amount, item.buttonMessage ?: "", item.icon ?: "", item.invadeNum, item.name ?: "", item.id ?: "", item.message ?: "", rewardList))
                    }
                    response?.let {
                        onResult(Either.Right(it))
                    }
                    setTask(null)
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: RandomExpeditionEntity?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(response: RandomExpeditionEntity?) {
                }
            })
        }

        fun setTask(task: HttpTask?) {
            this.task = task
        }
    }
