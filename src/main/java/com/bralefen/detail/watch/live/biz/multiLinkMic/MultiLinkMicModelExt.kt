/*
 * Drives the server side of a multi-link mic session over HTTP. requestConnect posts the connect
 * call and marks the current link event SERVER_NOTIFYING, and both of its callbacks pass into
 * handleServerResult. That handler retries failed connects and reports final failures through
 * sendLinkFailure. If a next link event is waiting, it exits the room; otherwise it moves the
 * event to LINK_PUBLISHING on success or exits as a connect failure. requestLinkEnd and
 * sendLinkFailure post their end and failure reports only while a link with a non-empty room id is
 * active.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.link.LinkNetUtils
import com.bralefen.live.hard.RtmpControl
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.LinkState
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean

/**
 * Returns true, after exiting the room, only when a next link event is waiting; the flag passed to
 * exitRoom2 is whether stream replacement is both enabled and supported. Otherwise it returns
 * false and does nothing.
 */
private fun MultiLinkMicModel.interceptNotifyServerResult(): Boolean {
    return nextLinkEvent?.let {
        LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "---multilink---onInterceptNotifyServerResult")
        exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
        true
    } ?: false
}


/**
 * Does nothing without a current link event. The steps run in this order: retry, failure report,
 * next-event intercept, state change. A queued next event therefore takes over from both the
 * success and the failure handling, although a final failure is still reported first.
 */
private fun MultiLinkMicModel.handleServerResult(isSuccess: Boolean, errorCode: Int) {
    LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "---multilink---onNotifyServerResult isSuccess:$isSuccess,errorCode=$errorCode")
    curLinkEvent?.let {
        //失败并且errorCode 不为1099，重试
        if (!isSuccess && it.retryCount < 3 && errorCode != 1099) {
            LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "---multilink---onNotifyServerResult retry count:${it.retryCount}")
            it.retryCount++
            requestConnect()
            return
        } else {
            // Reset on success or final failure so that a later connect on this event starts its
            // retries from zero.
            it.retryCount = 0
        }
        if (!isSuccess) {
            it.failReason = "connect"
            it.failDetail = "调用LinkPro/connect接口失败"
            // sendLinkFailure reads the reason and detail that were just set on curLinkEvent.
            sendLinkFailure()
        }
        //在拦截里面去处理finishlink
        if (interceptNotifyServerResult()) {
            return
        }
        if (isSuccess) {
            it.state = LinkState.LINK_PUBLISHING
            LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "---multilink---onNotifyServerResult state:${it.state}")
        } else {
            // Reached only on a final failure with no next event waiting.
            exitRoom2(isConnectFailed = true)
        }
    }
}

/**
 * 连麦sever状态更新 /connect
 */
fun MultiLinkMicModel.requestConnect()  {
    // Both callbacks route to handleServerResult, and success passes error code 0.
    val request = ModelRequest<BaseBean>(
        1,
        HttpConstant.MultiPk.CONNECT,
        object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(response: BaseBean?) {}
            override fun onResponse(response: BaseBean?) {
                LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "---multilink---LinkPro/connect success, res:" + response)
                this@requestConnect.handleServerResult(true, 0)
            }

            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?
            ) {
                // Shown on every failed attempt, retries included.
                ToastUtils.showToast(AppEnvLite.getContext(), "connect fail msg:$msg($errno)")
                LogManagerLite.getInstance()
                    .log(MultiLinkMicModel.TAG, "---multilink---LinkPro/connect fail, msg:$msg, errno:$errno")
                this@requestConnect.handleServerResult(false, errno)
                // Runs after handleServerResult, so for a retryable error the next connect request
                // has already been sent.
                LinkNetUtils.reportConnectFailure(curLinkEvent?.linkRoomId,liveId)
            }
        })
    request.addPostParameter("link_room_id", curLinkEvent?.linkRoomId)
    request.addPostParameter("sn", curLinkEvent?.sn)
    // sn_h265 is sent only when the event has one.
    curLinkEvent?.snH265?.let {
        request.addPostParameter("sn_h265", it)
    }
    // audio is "0" when muted and "1" otherwise, while video is always sent as "1".
    request.addPostParameter("audio", if (isAudioMuted()) "0" else "1")
    request.addPostParameter("video", "1")
    val httpTask = HttpClient.executeAsync(request)
    this@requestConnect.httpTask = httpTask
    this@requestConnect.curLinkEvent?.let {
        // Set after the request is sent, on every attempt including retries.
        it.state = LinkState.SERVER_NOTIFYING
    }
    LogManagerLite.getInstance().log(
        MultiLinkMicModel.TAG,
        "---multilink---LinkPro/connect state:${curLinkEvent?.state} link_room_id:${curLinkEvent?.linkRoomId}, sn:${curLinkEvent?.sn}, h265sn:${curLinkEvent?.snH265}, live_id:$liveId, myid:${UserUtilsLite.getUserId()}, authorId=$userId"
    )

}


/**
 * 结束rtmpLinkMic
 */
fun MultiLinkMicModel.requestLinkEnd() {
    LogManagerLite.getInstance()
        .log("MultiLinkManager", "---multilink---requestEnd curLinkEvent:$curLinkEvent  isLinking:${isLinkingNow()}")
    // Sends nothing unless there is a current event with a non-empty room id and the model reports
    // that it is linking now.
    if (curLinkEvent != null && !TextUtils.isEmpty(curLinkEvent?.linkRoomId) && isLinkingNow()) {
        val request = ModelRequest<BaseBean>(
            1,
            HttpConstant.MultiPk.END,
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean?) {}
                override fun onResponse(response: BaseBean?) {
                    LogManagerLite.getInstance()
                        .log("MultiLinkManager", "---multilink---LinkPro/end success, response:$response")
                }

                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    msg: String?,
                    response: BaseBean?
                ) {
                    LogManagerLite.getInstance()
                        .log("MultiLinkManager", "---multilink---LinkPro/end fail, msg:$msg, errno:$errno")
                }
            })

        if (curLinkEvent != null) {
            if (curLinkEvent?.linkRoomId == null) {
                return
            }
            // A missing sn also skips the end call, even though the request object was already
            // built.
            if (curLinkEvent?.sn == null) {
                return
            }
            request.addPostParameter("link_room_id", curLinkEvent?.linkRoomId)
            request.addPostParameter("sn", curLinkEvent?.sn)
            HttpClient.executeAsync(request)
            LogManagerLite.getInstance().log(
                "MultiLinkManager",
                "---multilink---requestEnd addRequest, liveId=$liveId, myid:${UserUtilsLite.getUserId()}, authorId=$userId"
            )
        }
    }
}

// 上报连麦失败原因
fun MultiLinkMicModel.sendLinkFailure() {
    // The toast is shown on every call, even when no report is posted.
    ToastUtils.showToast(AppEnvLite.getContext(), "连麦失败")
    if (curLinkEvent != null) {
        // Posted only for an active link with a non-empty room id, and its response and errors are
        // ignored.
        if (!TextUtils.isEmpty(curLinkEvent?.linkRoomId) && isLinkingNow()) {
            val request = ModelRequest<BaseBean>(
                1,
                HttpConstant.MultiPk.LINK_FAIL,
                object : ModelRequestListener<BaseBean> {
                    override fun onAsyncResponse(response: BaseBean?) {}
                    override fun onResponse(response: BaseBean?) {}
                    override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BaseBean?) {}
                })
            request.addPostParameter("link_room_id", curLinkEvent?.linkRoomId)
            request.addPostParameter("reason", curLinkEvent?.failReason)
            request.addPostParameter("detail", curLinkEvent?.failDetail)
            HttpClient.executeAsync(request)
        }
    }
}
