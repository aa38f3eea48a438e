package com.bralefen.dynamicpublish.task

/**
 * One publish, run by DynamicPublishManager. It tells [Callback] once, on the main thread, whether
 * the server took it.
 */
abstract class PublishTask {
    interface Callback {
        fun onSuccess(task: PublishTask)
        fun onFailed(task: PublishTask, message: String?)
    }

    private var getFeed = false

    /** Whether the server is asked to answer the published feed. */
    val shouldGetFeed: Boolean
        get() = getFeed

    fun setShouldGetFeed(shouldGetFeed: Boolean) {
        getFeed = shouldGetFeed
    }

    abstract fun start(callback: Callback)
}
