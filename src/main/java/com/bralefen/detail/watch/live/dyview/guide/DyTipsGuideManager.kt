/*
 * Decides whether to request guide tips for a live room, then places the returned tips on views of
 * the dynamic layout. showGuide checks login, skips the room if any user is in "video" or "ar"
 * mode, and ignores a repeated live id before it sends an async request. The request's popup_mode
 * comes from the room type and the layout. The response handler picks the placement: bottom tips
 * in a personal single room, top tips over a scroll view, one left tip on an anchor list, or
 * default tips in a P room. reset clears lastLiveId and httpTask, so the same room can be
 * requested again.
 */
package com.bralefen.detail.watch.live.dyview.guide

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.bean.TipsGuideBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.view.RoomGuideTipView
import com.bralefen.dylayout.DyDataCenter
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.virtual.views.DyAnchorListView
import com.bralefen.dylayout.virtual.views.DyScrollView
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.resources.popup.Position
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Logger

/**
 * 动态布局引导提示管理类
 **/
class DyTipsGuideManager(private val dyManager: DyManager) {

    companion object;

    /**
     * Holds the value returned by HttpClient.executeAsync for the pending request, so reset can
     * cancel it.
     */
    private var httpTask: HttpTask? = null

    /**
     * Live id of the last request; another showGuide call with this id is ignored until reset
     * empties it.
     */
    private var lastLiveId = ""

    /**
     * True when any virtual view is a DyAnchorListView; used only for the popup_mode choice.
     */
    private val hasAnchorListView: Boolean
        get() {
            val renderMap = dyManager.viewController().getVirtualViews()
            if (renderMap.isNotEmpty()) {
                for ((_, value) in renderMap) {
                    if (value is DyAnchorListView) {
                        return true
                    }
                }
            }
            return false
        }

    private val dataCenter: DyDataCenter
        get() {
            return dyManager.viewController().getDataCenter()
        }

    /**
     * First DyAnchorListView among the virtual views, or null; it is found again on each read, so
     * the response handler scans the map each time it checks.
     */
    val anchorListView: DyAnchorListView?
        get() {
            val list = dyManager.viewController().getVirtualViews().values
            val target = list.firstOrNull { it is DyAnchorListView }
            return target as? DyAnchorListView
        }

    private fun dismissTips() {
        RoomGuideTipView.dismiss()
    }

    /** The room's list scrolls: the tips no longer point at their views, so they go. */
    fun onScrollStateChanged(state: Int) {
        // Only state 0 keeps the tips on screen; every other value dismisses them.
        if (state != 0) dismissTips()
    }

    /**
     * Same scan as hasAnchorListView but for DyScrollView; it runs at request time and again in
     * the response, so the layout at response time decides placement.
     */
    fun hasScrollView(): Boolean {
        val renderMap = dyManager.viewController().getVirtualViews()
        if (renderMap.isNotEmpty()) {
            for ((_, value) in renderMap) {
                if (value is DyScrollView) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Cancels the pending request, hides the tips and clears lastLiveId, so the next showGuide
     * sends a request for any id.
     */
    fun reset() {
        httpTask?.let {
            it.cancel()
            httpTask = null
        }
        dismissTips()
        lastLiveId = ""
    }

    fun release() {
        reset()
    }

    fun showGuide(liveId: String, liveFeed: LiveFeed, isPersonalSingleRoom: Boolean, isWelcomeRoom: Boolean) {
        if (!UserUtilsLite.isLogin()) {
            return
        }
        val videoInfoList = dyManager.viewController().getDataCenter().getUserList()
        if (videoInfoList.isNotEmpty()) {
            for (i in videoInfoList.indices) {
                // One user in video or ar mode blocks the whole guide; this happens before
                // lastLiveId is set, so a later call for the same room can still request.
                if (TextUtils.equals(videoInfoList[i].mode, "video") || TextUtils.equals(videoInfoList[i].mode, "ar")) {
                    Logger.logTagged("pop_2_showTipsGuide", "is video or ar")
                    return
                }
            }
        }
        // lastLiveId is set before any response arrives, so an empty or failed response still
        // blocks that room until reset.
        if (TextUtils.isEmpty(liveId) || lastLiveId == liveId) {
            return
        }
        lastLiveId = liveId

        // httpTask receives the value of the let block below, which is the result of executeAsync,
        // not the listener.
        httpTask = object : ModelRequestListener<TipsGuideBean> {
            override fun onAsyncResponse(bean: TipsGuideBean?) {

            }

            override fun onResponse(response: TipsGuideBean?) {
                if (response == null) {
                    // A null body goes to onFailure, which does nothing, so no tip appears.
                    onFailure(null, -1, null, null)
                    return
                }
                try {
                    val list = response.list ?: return
                    if (list.isEmpty()) {
                        return
                    }

                    // A personal single room is handled before any layout check.
                    if (isPersonalSingleRoom) {
                        for (bean in list) {
                            showTip(bean.uid, bean.text, bean.text_type, Position.BOTTOM, R.drawable.bg_guide_tip_bottom)
                        }
                    } else {
                        // When both a scroll view and an anchor list exist, the scroll view wins.
                        if (hasScrollView() || anchorListView != null) {
                            if (hasScrollView()) {
                                for (bean in list) {
                                    showTip(bean.uid, bean.text, bean.text_type, Position.TOP, R.drawable.bg_guide_tip_scroll)
                                }
                            } else {
                                if (anchorListView?.getContentView() != null) {
                                    // Only the first entry is shown, on the list's content view
                                    // rather than a user's view, so its uid is not used.
                                    val item = list[0]
                                    FinderEventsManager.reportTipsGuideShow(item.text_type)
                                    RoomGuideTipView.show(anchorListView?.getContentView(), item.text, Position.LEFT, R.drawable.bg_guide_tip_left)
                                }
                            }
                        } else if (liveFeed.isPRoom) {
                            // With neither a scroll view nor an anchor list, tips appear only in a
                            // P room, using showTip's default top position and background.
                            for (bean in list) {
                                showTip(bean.uid, bean.text, bean.text_type)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The exception is printed and swallowed, so a throw ends the remaining tips
                    // of that loop.
                    e.printStackTrace()
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, bean: TipsGuideBean?) {

            }
        }.let {
            val param = HashMap<String, String>()
            param["live_id"] = liveId
            param["roomid"] = liveFeed.publicroom
            param["uid"] = UserUtilsLite.getUserId()

            // Example: a multi-user room that is neither personal nor welcome, with no scroll view
            // and no anchor list, sends "many"; any one of the four conditions gives "one".
            val mode = if (isPersonalSingleRoom || isWelcomeRoom || hasScrollView() || hasAnchorListView) {
                // 单人屏幕
                "one"
            } else {
                // 多人屏幕
                "many"
            }
            param["popup_mode"] = mode

            param["business_level_1"] = liveFeed.business_level_1
            param["business_level_2"] = liveFeed.business_level_2
            param["business_level_3"] = liveFeed.business_level_3
            val url = HttpUtils.buildUrl(HttpConstant.Other.TIPS_GUIDE_URL, param)
            val request = ModelRequest(0, url, it)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * 显示tip
     */
    @JvmOverloads
    fun showTip(uid: String?, tips: String?, textType: String?, gravity: Position = Position.TOP, backgroundRes: Int = R.drawable.bg_guide_tip_top) {
        // A tip is also skipped when the uid maps to no view id or that id has no render view, so
        // the show event is reported only for tips actually displayed.
        if (uid.isNullOrEmpty() || tips.isNullOrEmpty()) {
            return
        }
        val dyId = dataCenter.findViewIdByUid(uid)
        dyId ?: return
        val dyView = dyManager.viewController().findRenderView(dyId)
        dyView ?: return

        // A null textType is reported as an empty string.
        FinderEventsManager.reportTipsGuideShow(textType ?: "")
        RoomGuideTipView.show(dyView.getView(), tips, gravity, backgroundRes)
    }
}
