/*
 * Hot-word event that wraps a push message, which may be null.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

import com.bralefen.push.bean.BasePushMessage

data class LiveOutlayHotWordReceiveAuditMsgEvent(val bean: BasePushMessage?) : LiveOutlayHotWordEvent()
