// Written for the build: the tree imports this tracker from 101 places but the first commit lacks it.
// Each call becomes one event (named by the caller's string where it passes one, else by the method),
// with the call's values as parameters; events are written to the app log through com.engine.logfile.
package com.bralefen.finder.event

import android.content.Context
import com.engine.logfile.logMessage
import org.json.JSONObject

object FinderEventsManager {
    private const val TAG = "FinderEventsManager"

    /** Methods whose first String argument is the event's own name. */
    private val NAMED_BY_CALLER = setOf("report", "trackEvent", "reportEvent")

    /** Where the user came from (e.g. the room type), added to every event once set. */
    private var source: String? = null

    @JvmStatic
    val instance: FinderEventsManager
        get() = this

    @JvmStatic
    fun setSource(source: String?) {
        this.source = source
    }

    /** Builds the event [method] was called for and writes it out; returns what was sent. */
    @JvmStatic
    internal fun buildEvent(method: String, args: Array<out Any?>): Pair<String, JSONObject> {
        var event = toEventName(method)
        var rest = args.toList()
        val first = args.firstOrNull()
        if (method in NAMED_BY_CALLER && first is String) {
            event = first
            rest = rest.drop(1)
        }
        val params = JSONObject()
        // A Context only lets a caller reach the app; it is no value of the event.
        rest.filter { it !is Context }.forEachIndexed { index, value ->
            if (value is Map<*, *>) {
                for ((k, v) in value) {
                    if (k != null) params.put(k.toString(), v?.toString() ?: "")
                }
            } else {
                params.put("arg$index", value?.toString() ?: "")
            }
        }
        source?.let { if (!params.has("source")) params.put("source", it) }
        return event to params
    }

    private fun send(method: String, args: Array<out Any?>) {
        val (event, params) = buildEvent(method, args)
        logMessage(TAG, "$event $params")
    }

    /** reportSendGift -> report_send_gift */
    private fun toEventName(method: String): String =
        method.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

    @JvmStatic
    fun N1(vararg args: Any?) = send("N1", args)

    @JvmStatic
    fun Q(vararg args: Any?) = send("Q", args)

    @JvmStatic
    fun S0(vararg args: Any?) = send("S0", args)

    @JvmStatic
    fun T0(vararg args: Any?) = send("T0", args)

    @JvmStatic
    fun U0(vararg args: Any?) = send("U0", args)

    @JvmStatic
    fun g0(vararg args: Any?) = send("g0", args)

    @JvmStatic
    fun k1(vararg args: Any?) = send("k1", args)

    @JvmStatic
    fun onDynamicAvatarSubmitResult(vararg args: Any?) = send("onDynamicAvatarSubmitResult", args)

    @JvmStatic
    fun onExit(vararg args: Any?) = send("onExit", args)

    @JvmStatic
    fun onFollow(vararg args: Any?) = send("onFollow", args)

    @JvmStatic
    fun onFullParticleShow(vararg args: Any?) = send("onFullParticleShow", args)

    @JvmStatic
    fun onGiftPanelShow(vararg args: Any?) = send("onGiftPanelShow", args)

    @JvmStatic
    fun onGreetingMessage(vararg args: Any?) = send("onGreetingMessage", args)

    @JvmStatic
    fun onLeaveRoom(vararg args: Any?) = send("onLeaveRoom", args)

    @JvmStatic
    fun onMessageEntranceClick(vararg args: Any?) = send("onMessageEntranceClick", args)

    @JvmStatic
    fun onPopupShow(vararg args: Any?) = send("onPopupShow", args)

    @JvmStatic
    fun onRedPacketRainClick(vararg args: Any?) = send("onRedPacketRainClick", args)

    @JvmStatic
    fun onRoomActive(vararg args: Any?) = send("onRoomActive", args)

    @JvmStatic
    fun onSearchProomEvent(vararg args: Any?) = send("onSearchProomEvent", args)

    @JvmStatic
    fun onShareCardClick(vararg args: Any?) = send("onShareCardClick", args)

    @JvmStatic
    fun onTabSelected(vararg args: Any?) = send("onTabSelected", args)

    @JvmStatic
    fun onUnfollow(vararg args: Any?) = send("onUnfollow", args)

    @JvmStatic
    fun onVideoSizeChanged(vararg args: Any?) = send("onVideoSizeChanged", args)

    @JvmStatic
    fun r0(vararg args: Any?) = send("r0", args)

    @JvmStatic
    fun report(vararg args: Any?) = send("report", args)

    @JvmStatic
    fun reportAction(vararg args: Any?) = send("reportAction", args)

    @JvmStatic
    fun reportActionListClick(vararg args: Any?) = send("reportActionListClick", args)

    @JvmStatic
    fun reportActivityClick(vararg args: Any?) = send("reportActivityClick", args)

    @JvmStatic
    fun reportAudienceMusicClick(vararg args: Any?) = send("reportAudienceMusicClick", args)

    @JvmStatic
    fun reportBackgroundClick(vararg args: Any?) = send("reportBackgroundClick", args)

    @JvmStatic
    fun reportBackgroundUpload(vararg args: Any?) = send("reportBackgroundUpload", args)

    @JvmStatic
    fun reportBandstandEvent(vararg args: Any?) = send("reportBandstandEvent", args)

    @JvmStatic
    fun reportBannerClick(vararg args: Any?) = send("reportBannerClick", args)

    @JvmStatic
    fun reportBannerShow(vararg args: Any?) = send("reportBannerShow", args)

    @JvmStatic
    fun reportBeauty(vararg args: Any?) = send("reportBeauty", args)

    @JvmStatic
    fun reportBusinessEvent(vararg args: Any?) = send("reportBusinessEvent", args)

    @JvmStatic
    fun reportCardClick(vararg args: Any?) = send("reportCardClick", args)

    @JvmStatic
    fun reportCategoryClick(vararg args: Any?) = send("reportCategoryClick", args)

    @JvmStatic
    fun reportCategoryPageExposure(vararg args: Any?) = send("reportCategoryPageExposure", args)

    @JvmStatic
    fun reportChargeResult(vararg args: Any?) = send("reportChargeResult", args)

    @JvmStatic
    fun reportChatRoomListClick(vararg args: Any?) = send("reportChatRoomListClick", args)

    @JvmStatic
    fun reportClick(vararg args: Any?) = send("reportClick", args)

    @JvmStatic
    fun reportComment(vararg args: Any?) = send("reportComment", args)

    @JvmStatic
    fun reportCommonFunctionClick(vararg args: Any?) = send("reportCommonFunctionClick", args)

    @JvmStatic
    fun reportCoverGuideEvent(vararg args: Any?) = send("reportCoverGuideEvent", args)

    @JvmStatic
    fun reportCoverUpload(vararg args: Any?) = send("reportCoverUpload", args)

    @JvmStatic
    fun reportCustomChat(vararg args: Any?) = send("reportCustomChat", args)

    @JvmStatic
    fun reportCustomChatFrom(vararg args: Any?) = send("reportCustomChatFrom", args)

    @JvmStatic
    fun reportCutMicClick(vararg args: Any?) = send("reportCutMicClick", args)

    @JvmStatic
    fun reportDot(vararg args: Any?) = send("reportDot", args)

    @JvmStatic
    fun reportDrawerClose(vararg args: Any?) = send("reportDrawerClose", args)

    @JvmStatic
    fun reportDrawerEntry(vararg args: Any?) = send("reportDrawerEntry", args)

    @JvmStatic
    fun reportDrawerOpen(vararg args: Any?) = send("reportDrawerOpen", args)

    @JvmStatic
    fun reportDynamicAvatarClick(vararg args: Any?) = send("reportDynamicAvatarClick", args)

    @JvmStatic
    fun reportDynamicExposure(vararg args: Any?) = send("reportDynamicExposure", args)

    @JvmStatic
    fun reportEmotionTabSelect(vararg args: Any?) = send("reportEmotionTabSelect", args)

    @JvmStatic
    fun reportEvent(vararg args: Any?) = send("reportEvent", args)

    @JvmStatic
    fun reportExposure(vararg args: Any?) = send("reportExposure", args)

    @JvmStatic
    fun reportExternalGiftConfirm(vararg args: Any?) = send("reportExternalGiftConfirm", args)

    @JvmStatic
    fun reportFloatingEntry(vararg args: Any?) = send("reportFloatingEntry", args)

    @JvmStatic
    fun reportFloatingEvent(vararg args: Any?) = send("reportFloatingEvent", args)

    @JvmStatic
    fun reportFollow(vararg args: Any?) = send("reportFollow", args)

    @JvmStatic
    fun reportFriendsEvent(vararg args: Any?) = send("reportFriendsEvent", args)

    @JvmStatic
    fun reportGiftPanelShow(vararg args: Any?) = send("reportGiftPanelShow", args)

    @JvmStatic
    fun reportGiftWallClick(vararg args: Any?) = send("reportGiftWallClick", args)

    @JvmStatic
    fun reportGiftWallEntranceClick(vararg args: Any?) = send("reportGiftWallEntranceClick", args)

    @JvmStatic
    fun reportGotoPersonalPage(vararg args: Any?) = send("reportGotoPersonalPage", args)

    @JvmStatic
    fun reportHomeTopEvent(vararg args: Any?) = send("reportHomeTopEvent", args)

    @JvmStatic
    fun reportInteractive(vararg args: Any?) = send("reportInteractive", args)

    @JvmStatic
    fun reportJPushGeoFence(vararg args: Any?) = send("reportJPushGeoFence", args)

    @JvmStatic
    fun reportJPushWake(vararg args: Any?) = send("reportJPushWake", args)

    @JvmStatic
    fun reportLiveCloseClick(vararg args: Any?) = send("reportLiveCloseClick", args)

    @JvmStatic
    fun reportLiveGuideClick(vararg args: Any?) = send("reportLiveGuideClick", args)

    @JvmStatic
    fun reportLiveGuideCountdown(vararg args: Any?) = send("reportLiveGuideCountdown", args)

    @JvmStatic
    fun reportLiveGuideShow(vararg args: Any?) = send("reportLiveGuideShow", args)

    @JvmStatic
    fun reportLiveRoomEvent(vararg args: Any?) = send("reportLiveRoomEvent", args)

    @JvmStatic
    fun reportLiveRoomMessage(vararg args: Any?) = send("reportLiveRoomMessage", args)

    @JvmStatic
    fun reportLiveWatchTime(vararg args: Any?) = send("reportLiveWatchTime", args)

    @JvmStatic
    fun reportManageClick(vararg args: Any?) = send("reportManageClick", args)

    @JvmStatic
    fun reportManagement(vararg args: Any?) = send("reportManagement", args)

    @JvmStatic
    fun reportManagementClick(vararg args: Any?) = send("reportManagementClick", args)

    @JvmStatic
    fun reportMenuClick(vararg args: Any?) = send("reportMenuClick", args)

    @JvmStatic
    fun reportMoreClick(vararg args: Any?) = send("reportMoreClick", args)

    @JvmStatic
    fun reportMusicEvent(vararg args: Any?) = send("reportMusicEvent", args)

    @JvmStatic
    fun reportOpenChatList(vararg args: Any?) = send("reportOpenChatList", args)

    @JvmStatic
    fun reportPartyEvent(vararg args: Any?) = send("reportPartyEvent", args)

    @JvmStatic
    fun reportPopResult(vararg args: Any?) = send("reportPopResult", args)

    @JvmStatic
    fun reportPopStatus(vararg args: Any?) = send("reportPopStatus", args)

    @JvmStatic
    fun reportPostVideoResult(vararg args: Any?) = send("reportPostVideoResult", args)

    @JvmStatic
    fun reportPraiseTouch(vararg args: Any?) = send("reportPraiseTouch", args)

    @JvmStatic
    fun reportPrivateMessage(vararg args: Any?) = send("reportPrivateMessage", args)

    @JvmStatic
    fun reportPushShow(vararg args: Any?) = send("reportPushShow", args)

    @JvmStatic
    fun reportQuitLiveDialog(vararg args: Any?) = send("reportQuitLiveDialog", args)

    @JvmStatic
    fun reportRecentClick(vararg args: Any?) = send("reportRecentClick", args)

    @JvmStatic
    fun reportRecentShow(vararg args: Any?) = send("reportRecentShow", args)

    @JvmStatic
    fun reportRelationshipButtonClick(vararg args: Any?) = send("reportRelationshipButtonClick", args)

    @JvmStatic
    fun reportResume(vararg args: Any?) = send("reportResume", args)

    @JvmStatic
    fun reportRightTopMoreShow(vararg args: Any?) = send("reportRightTopMoreShow", args)

    @JvmStatic
    fun reportRoomEntryGuidance(vararg args: Any?) = send("reportRoomEntryGuidance", args)

    @JvmStatic
    fun reportSelectionVideoShow(vararg args: Any?) = send("reportSelectionVideoShow", args)

    @JvmStatic
    fun reportSendGift(vararg args: Any?) = send("reportSendGift", args)

    @JvmStatic
    fun reportSoundClick(vararg args: Any?) = send("reportSoundClick", args)

    @JvmStatic
    fun reportStay(vararg args: Any?) = send("reportStay", args)

    @JvmStatic
    fun reportSubCategoryName(vararg args: Any?) = send("reportSubCategoryName", args)

    @JvmStatic
    fun reportTabShow(vararg args: Any?) = send("reportTabShow", args)

    @JvmStatic
    fun reportTipsGuideShow(vararg args: Any?) = send("reportTipsGuideShow", args)

    @JvmStatic
    fun reportUnfollow(vararg args: Any?) = send("reportUnfollow", args)

    @JvmStatic
    fun reportUploadAvatarPageShow(vararg args: Any?) = send("reportUploadAvatarPageShow", args)

    @JvmStatic
    fun reportUserInfoClick(vararg args: Any?) = send("reportUserInfoClick", args)

    @JvmStatic
    fun reportWheatCutting(vararg args: Any?) = send("reportWheatCutting", args)

    @JvmStatic
    fun sendLoginEvent(vararg args: Any?) = send("sendLoginEvent", args)

    @JvmStatic
    fun sendLoginFailEvent(vararg args: Any?) = send("sendLoginFailEvent", args)

    @JvmStatic
    fun trackAction(vararg args: Any?) = send("trackAction", args)

    @JvmStatic
    fun trackChat(vararg args: Any?) = send("trackChat", args)

    @JvmStatic
    fun trackClick(vararg args: Any?) = send("trackClick", args)

    @JvmStatic
    fun trackEvent(vararg args: Any?) = send("trackEvent", args)

    @JvmStatic
    fun trackOfficialChat(vararg args: Any?) = send("trackOfficialChat", args)

    @JvmStatic
    fun updateTabName(vararg args: Any?) = send("updateTabName", args)

    @JvmStatic
    fun v1(vararg args: Any?) = send("v1", args)

    @JvmStatic
    fun w1(vararg args: Any?) = send("w1", args)

    @JvmStatic
    fun y0(vararg args: Any?) = send("y0", args)
}
