package com.bralefen.dynamicpublish

import com.bralefen.dynamicpublish.task.PublishTask
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

/** Runs the publish tasks as they are added and tells the user how each ended. */
class DynamicPublishManager private constructor() {

    fun addTask(task: PublishTask) {
        task.start(object : PublishTask.Callback {
            override fun onSuccess(task: PublishTask) {
                ToastUtils.showToast(AppEnvLite.getContext(), "发布成功")
            }

            override fun onFailed(task: PublishTask, message: String?) {
                ToastUtils.showToast(AppEnvLite.getContext(), if (message.isNullOrEmpty()) "发布失败" else message)
            }
        })
    }

    companion object {
        private val shared by lazy { DynamicPublishManager() }

        @JvmStatic
        fun getInstance(): DynamicPublishManager = shared
    }
}
