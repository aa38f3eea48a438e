/*
 * Starts a link apply with position "-1", firstFlag false and an empty mode when the noble
 * invisible dialog is ignored or confirmed. Outside a party room it applies directly; inside one
 * it goes through requestLinkPermissions. Cancel does nothing.
 */
package com.bralefen.detail.watch.live.biz.proom

import com.prinono.zego.NobleInvisibleHelper

internal class UnClickLianmaiInvisibleCallback(
    private val model: LiveProomLinkViewModel
) : NobleInvisibleHelper.InvisibleDialogCallBack {
    override fun onInvisibleDialogCancel() {}

    override fun onInvisibleDialogIgnore() {
        if (!model.isPartyRoom) {
            model.linkStateManager
                .applyLinkWithoutListener("-1", false, true, "")
        } else {
            model.requestLinkPermissions(
                "-1", false, true, true, true, ""
            )
        }
    }

    /**
     * Only OK notifies the group listener, right after the apply or permission request is started,
     * without waiting for its result.
     */
    override fun onInvisibleDialogOK() {
        if (!model.isPartyRoom) {
            model.linkStateManager
                .applyLinkWithoutListener("-1", false, true, "")
            val l = model.groupListener
            l?.onLinkConfirmed()
        } else {
            model.requestLinkPermissions(
                "-1", false, true, true, true, ""
            )
            val l = model.groupListener
            l?.onLinkConfirmed()
        }
    }
}
