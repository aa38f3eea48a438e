/*
 * Routes an H5 bridge call by its method name. For each of four recognized methods it stores the
 * bean under that name in jsBridgeBeans, replacing any earlier one, and emits a matching
 * LinkAction on linkActionFlow. Any other method is ignored, and showLinkChangeModeView maps to
 * the generic H5RouteData action.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.h5plugin.bean.JSBridgeBean

suspend fun MultiLinkMicModel.processMultiH5Async(bean: JSBridgeBean) {
    when (bean.method) {
        "showLinkControlView" -> {
            jsBridgeBeans["showLinkControlView"] = bean
            linkActionFlow.emit(LinkAction.ShowLinkControlView(bean))
        }
        "showLinkChangeModeView" -> {
            jsBridgeBeans["showLinkChangeModeView"] = bean
            linkActionFlow.emit(LinkAction.H5RouteData(bean))
        }

        "showLinkMicInvitationView" -> {
            jsBridgeBeans["showLinkMicInvitationView"] = bean
            linkActionFlow.emit(LinkAction.ShowLinkMicInvitationView(bean))
        }

        "showLinkApplyView" -> {
            jsBridgeBeans["showLinkApplyView"] = bean
            linkActionFlow.emit(LinkAction.ShowLinkApplyView(bean))
        }
    }
}
