/*
 * Turns activity result callbacks into a hot stream: onActivityResult wraps its arguments in a
 * bean and emits it, and getResultFlow exposes the same flow read-only.
 */
package com.bralefen.detail.watch.activityresult

import android.content.Intent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class ActivityResultManager : ActivityResultHolder {

    /**
     * Replay is 0, so results emitted while nobody collects are lost and new collectors see only
     * later ones; slow collectors buffer up to 100, oldest dropped first.
     */
    private val mutableResultFlow =
        MutableSharedFlow<ActivityResultBean>(0, 100, BufferOverflow.DROP_OLDEST)
    private val resultFlow: SharedFlow<ActivityResultBean> = mutableResultFlow

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val bean = ActivityResultBean(requestCode, resultCode, data)
        mutableResultFlow.tryEmit(bean)
    }

    override
    fun getResultFlow(): SharedFlow<ActivityResultBean> {
        return resultFlow
    }
}
