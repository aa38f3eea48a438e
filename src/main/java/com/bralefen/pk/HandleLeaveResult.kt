/*
 * Finishes a multi-link room leave: success tears down the worker and link state and completes the
 * leave, while failure only shows a toast.
 */
package com.bralefen.pk

import android.util.Log
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

fun MultiLinkManager.handleLeaveResult(success: Boolean) {
    if (success) {
        // Captured before the teardown calls, so the later scene check sees the value from before
        // them.
        val switching = switchingRoom
        if (switching) {
            resumeSwitchRoom()
        }
        releaseWorker()
        resetLinkState()
        completeLeave()
        // The 3D scene is only reset when not switching to another room
        if (!switching) {
            ogreController?.setMultiLinkMode(false, hostUid, linkRoomId)
        }
        val tag = "MultiLinkManager"
        val stringBuilder = StringBuilder()
        stringBuilder.append("---multilink---onLeaveResult  destroyWorker:")
        stringBuilder.append(success)
        Log.e(tag, stringBuilder.toString())
    } else {
        ToastUtils.showToast(
            AppEnvLite.getContext(),
            "离开连麦房间失败"
        )
    }
}
