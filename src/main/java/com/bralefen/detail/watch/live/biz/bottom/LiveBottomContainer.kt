/*
 * Declares what a host must supply to the live bottom bar: room, anchor and PK state queries, tip
 * and play-UI hide controls, the popup manager with a more-dialog flag, a JS callback bridge, and
 * view-frame reporting with bottom height and visibility.
 */
package com.bralefen.detail.watch.live.biz.bottom

import android.graphics.Rect
import android.util.Size
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.refactor.livefeature.h5.GetViewFrameResponse
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import org.json.JSONObject

/**
 * LiveBottom 所需的容器环境接口
 */
interface LiveBottomContainer {

    // 数据

    fun isLiveActive(): Boolean

    fun getRoomId(): String?

    val relateId: String?

    fun getAuthor(): AuchorBean?

    fun isPkActive(): Boolean

    fun isLinkRoomGiftOpen(): Boolean

    fun isProom(): Boolean

    // 响应

    fun getTipManager(): LiveTipManager?

    fun getPlayUIHideControl(): PlayUIHideControl?

    // 弹窗

    fun getPopupManager(): WatchRoomPopupManager?

    fun setMoreDialogShown(moreDialogShown: Boolean)

    // JS

    fun invokeJsCallback(method: String?, callback: String?, result: JSONObject?)

    fun onViewFrameResponse(response: GetViewFrameResponse)

    /**
     * Both frame methods take a visible rect, screen location and size, the same types
     * LiveBottomManager caches.
     */
    fun updateViewFrames(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size)

    fun refreshViewFrames(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size)

    fun getBottomHeight(): Int

    fun isBottomVisible(): Boolean

}
