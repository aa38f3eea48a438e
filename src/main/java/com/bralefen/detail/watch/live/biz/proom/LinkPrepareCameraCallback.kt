/*
 * Turns the choice made in a camera preview dialog into a link apply call on the view model's link
 * state manager, or into a new prepare dialog. Each callback first gives up if the activity is
 * gone, then dismisses the dialog, so the dialog closes even when a later check stops the apply.
 * The fixed ar, audio and video choices send their mode name with av_flags 3, 1 and 3. The free
 * mode choice instead branches on the room's guest and host link permissions. A null apply
 * position is always sent as "-1".
 */
package com.bralefen.detail.watch.live.biz.proom

import android.text.TextUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.main.CameraPreviewCallback
import com.bralefen.main.ICameraPreviewDialog
import com.bralefen.video.utils.VideoUtil

/**
 * The constructor takes thirdFlag before secondFlag. Only firstFlag and thirdFlag reach the apply
 * calls, while secondFlag and fourthFlag only feed showLinkPrepareDialog.
 */
internal class LinkPrepareCameraCallback(
    private val model: LiveProomLinkViewModel,
    private val dialog: ICameraPreviewDialog,
    private val applyPos: String?,
    private val firstFlag: Boolean,
    private val thirdFlag: Boolean,
    private val secondFlag: Boolean,
    private val fourthFlag: Boolean
) : CameraPreviewCallback {

    override fun onArSelected() {
        if (model.getActivity() == null) return
        dialog.dismiss()
        // An empty room id or a failed canLink check stops the apply after the dialog has already
        // been dismissed, and the user gets no message.
        if (TextUtils.isEmpty(model.linkStateManager.roomId)) return

        if (!model.canLink()) return
        model.linkStateManager
            .applyLinkWithoutListener(
                applyPos ?: "-1",
                firstFlag,
                thirdFlag,
                "ar",
                av_flags = 3
            )
    }

    override fun onAudioSelected() {
        if (model.getActivity() == null) return
        dialog.dismiss()
        if (TextUtils.isEmpty(model.linkStateManager.roomId)) return

        if (!model.canLink()) return
        model.linkStateManager
            .applyLinkWithoutListener(
                applyPos ?: "-1",
                firstFlag,
                thirdFlag,
                "audio",
                av_flags = 1
            )
    }

    override fun onModeSelected(mode: String) {
        if (model.getActivity() == null) return
        dialog.dismiss()
        // This branch runs when guest linking is allowed and host linking is not. It applies with
        // the caller's flags after the room id, canLink and busy checks.
        if (PRoomPermission.isGuestLinkAllowed(model.getPermission())
            && !PRoomPermission.isHostLinkAllowed(
                model.getPermission()
            )
        ) {
            if (TextUtils.isEmpty(model.linkStateManager.roomId)) return

            if (!model.canLink()) return
            // Outside a party room, a busy video state blocks the apply and shows a tip instead.
            if (!model.isPartyRoom && VideoUtil.isBusy()) {
                VideoUtil.showBusyTip(model.getActivity())
                return
            }
            model.linkStateManager
                .applyLinkWithoutListener(
                    applyPos ?: "-1",
                    firstFlag,
                    thirdFlag,
                    mode
                )
        } else if (!PRoomPermission.isHostLinkAllowed(model.getPermission())) {
            // This branch runs when neither guest nor host linking is allowed. It skips the room
            // id and canLink checks, and it sends firstFlag as false plus a trailing true.
            if (!model.isPartyRoom && VideoUtil.isBusy()) {
                VideoUtil.showBusyTip(model.getActivity()!!)
                return
            }
            model.linkStateManager
                .applyLinkWithoutListener(
                    applyPos ?: "-1",
                    false,
                    thirdFlag,
                    mode,
                    true
                )
        } else {
            // Host linking is allowed, so the chosen mode reopens the prepare dialog instead of
            // applying.
            model.showLinkPrepareDialog(
                firstFlag,
                secondFlag,
                thirdFlag,
                fourthFlag,
                applyPos ?: "-1",
                mode
            )
        }
    }

    override fun onVideoSelected() {
        if (model.getActivity() == null) return
        dialog.dismiss()
        if (TextUtils.isEmpty(model.linkStateManager.roomId)) return

        if (!model.canLink()) return
        model.linkStateManager
            .applyLinkWithoutListener(
                applyPos ?: "-1",
                firstFlag,
                thirdFlag,
                "video",
                av_flags = 3
            )
    }
}
