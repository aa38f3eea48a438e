/*
 * Handles the answer to a link prepare request and decides what the user sees next. A null answer
 * or a missing activity goes through the failure path, which toasts the server message or a
 * default string. If the answer says the user already applied, the prepare dialog is shown again.
 * Otherwise, after a chain of silent early returns, a camera preview dialog is built and wired to
 * a LinkPrepareCameraCallback that carries the same flags and position. The dismiss listener
 * clears model.cameraPreviewDialog, and a non-null value there stops a second dialog from opening.
 */
package com.bralefen.detail.watch.live.biz.proom

import android.content.DialogInterface
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils

internal class LinkPrepareRequestListener(
    private val model: LiveProomLinkViewModel,
    private val firstFlag: Boolean,
    private val secondFlag: Boolean,
    private val thirdFlag: Boolean,
    private val fourthFlag: Boolean,
    private val applyPos: String?,
    private val mode: String?,
    private val hostUid: String?,
    private val supportVideoMode: Boolean
) : ModelRequestListener<LinkPrepareBean> {

    override fun onResponse(response: LinkPrepareBean?) {
        // onFailure gets a null msg here, so the toast shows the default prepare failed string.
        if (response == null || model.getActivity() == null) {
            onFailure(null, -1, null, null)
            return
        }
        // While the floating live window shows, the answer is dropped without any toast.
        if (WatchesLiveFloatWindowHelper.isShowing()) {
            return
        }

        if (response.applied) {
            model.showLinkPrepareDialog(
                firstFlag,
                secondFlag,
                thirdFlag,
                fourthFlag,
                applyPos ?: "-1",
                mode.orEmpty()
            )
        } else {
            // Each of the following checks drops the answer silently: already linking in a party
            // room, a host uid that differs from the current one, a blocked link, a preview dialog
            // already open, or camera preview turned off.
            if (model.isPartyRoom && (model.isLinking() || model.isLinkingAsGuest())) {
                return
            }
            // An empty hostUid skips the host comparison entirely.
            if (!TextUtils.isEmpty(hostUid) && (hostUid != model.linkStateManager.hostUid)) {
                return
            }
            if (model.linkBlocked) {
                return
            }

            if (model.cameraPreviewDialog != null) {
                return
            }

            if (!PartyRoomCameraPreviewDialog.isCameraPreviewEnabled()) {
                return
            }
            // && binds tighter than ||, so modeType is 1 when mode is "audio". It is also 1 when a
            // room info listener reports the room active, video mode is unsupported and applyPos
            // is anything but "-1". For example, an active room with supportVideoMode false gives
            // 1 for applyPos "3" and also for null, but 2 for "-1" unless mode is "audio".
            var modeType =
                if ((model.roomInfoListener != null) && model.roomInfoListener!!.isRoomActive() && !supportVideoMode && !TextUtils.equals(
                        "-1",
                        applyPos
                    )
                    || TextUtils.equals("audio", mode)
                ) {
                    1
                } else {
                    2
                }
            LogManagerLite.getInstance().log(
                "proom-new",
                "createCameraPreviewDialog :modeType=" + modeType +
                        ",isGroupPartyRoom=" +
                        model.roomInfoListener?.isRoomActive() +
                        ",supportVideoMode=" + supportVideoMode +
                        ",apply_pos=" + applyPos +
                        ",mode=" + mode
            )
            val dialog = model.createCameraPreviewDialog(model.getActivity()!!, modeType)
            // Clearing the field on dismiss lets the next prepare answer open a new dialog.
            dialog.setOnDismissListener { di: DialogInterface? ->
                model.cameraPreviewDialog = null
            }
            // The callback receives thirdFlag before secondFlag, matching its constructor order.
            dialog.setCameraPreviewCallback(
                LinkPrepareCameraCallback(
                    model, dialog,
                    applyPos, firstFlag, thirdFlag, secondFlag, fourthFlag
                )
            )
            dialog.show()
        }
    }

    override fun onAsyncResponse(bean: LinkPrepareBean?) {}

    /**
     * This handles both network failures and empty answers routed from onResponse. error and errno
     * are ignored, and only msg decides the toast text.
     */
    override fun onFailure(
        error: HttpError?,
        errno: Int,
        msg: String?,
        response: LinkPrepareBean?
    ) {
        val s = if (TextUtils.isEmpty(msg)) StringUtils.getString(
            R.string.proom_link_prepare_failed
        )
        else msg
        ToastUtils.show(BaseApplication.getContext(), s)
    }
}
