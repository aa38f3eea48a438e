/*
 * Sealed set of link-mic actions, each wrapping one JSBridgeBean, so a when expression over
 * LinkAction can cover every case.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.h5plugin.bean.JSBridgeBean

sealed class LinkAction {
    data class H5RouteData(val data: JSBridgeBean): LinkAction()

    /**
     * 用于展示连麦控制面板
     */
    data class ShowLinkControlView(val data: JSBridgeBean): LinkAction()

    /**
     * 用于展示连麦邀请面板
     */
    data class ShowLinkMicInvitationView(val data: JSBridgeBean): LinkAction()

    data class ShowLinkApplyView(val data: JSBridgeBean): LinkAction()

    /**
     * Callback counterpart of ShowLinkApplyView, carrying its own JSBridgeBean.
     */
    data class ShowLinkApplyViewCallback(val data: JSBridgeBean): LinkAction()

    data class ShowLinkMicInvitationViewCallback(val data: JSBridgeBean): LinkAction()
}
