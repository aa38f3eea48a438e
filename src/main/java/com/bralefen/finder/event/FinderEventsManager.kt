// Written for the build: the tree imports this tracker from 101 places but the first commit lacks it.
// Each call becomes one event (named by FinderEvents where it names it, by the caller's string for
// the generic reports, else by the method), with the call's values as named parameters. Every event
// is written to the app log (tag FinderEventsManager) and handed to the analytics layer, Finder.
package com.bralefen.finder.event

import android.content.Context
import com.bralefen.finder.Finder
import com.engine.logfile.logMessage
import org.json.JSONObject

object FinderEventsManager {
    private const val TAG = "FinderEventsManager"

    /** Where the user came from (e.g. the room type), added to every event once set. */
    private var source: String? = null

    @JvmStatic
    val instance: FinderEventsManager
        get() = this

    @JvmStatic
    fun setSource(source: String?) {
        this.source = source
    }

    /** Builds the event's parameters (the source is added unless the call gave one). */
    @JvmStatic
    internal fun buildParams(params: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((k, v) in params) {
            json.put(k, v?.toString() ?: "")
        }
        source?.let { if (!json.has("source")) json.put("source", it) }
        return json
    }

    private fun sendMap(event: String, params: Map<String, Any?>) {
        val json = buildParams(params)
        logMessage(TAG, "$event $json")
        Finder.trackEventV3(event, json)
    }

    private fun send(event: String, vararg params: Pair<String, Any?>) = sendMap(event, linkedMapOf(*params))

    private fun send(event: String, data: LiveRoomCommonEventData, vararg params: Pair<String, Any?>) =
        sendMap(event, LinkedHashMap(data.toParams()).apply { putAll(params) })

    /** Server-given dot attributes (keys and values as sent) become the event's parameters. */
    @Suppress("UNCHECKED_CAST")
    private fun sendDots(event: String, dots: Map<String, *>) = sendMap(event, dots as Map<String, Any?>)

    // ---- home, feeds, banners ----

    /** Home list room exposure; [map] holds the room's fields (see FeedExposure). */
    @JvmStatic
    fun reportHomeRoomExposure(map: Map<String, Any?>) = sendMap(FinderEvents.homeRoomExposure, map)

    /** Banner exposure; [map] holds the banner's fields. */
    @JvmStatic
    fun reportBannerExposure(map: Map<String, Any?>) = sendMap(FinderEvents.bannerExposure, map)

    @JvmStatic
    fun reportHomeTopEvent(name: String?) = send("report_home_top_event", "name" to name)

    @JvmStatic
    fun reportDrawerEntry(name: String?) = send("report_drawer_entry", "name" to name)

    @JvmStatic
    fun reportDrawerOpen(way: String?) = send("report_drawer_open", "way" to way)

    @JvmStatic
    fun reportDrawerClose(way: String?) = send("report_drawer_close", "way" to way)

    @JvmStatic
    fun reportUserInfoClick(name: String?) = send("report_user_info_click", "name" to name)

    @JvmStatic
    fun reportBannerClick(page: String?, name: String?) = send(FinderEvents.bannerClick, "page" to page, "name" to name)

    @JvmStatic
    fun reportBannerShow(context: Context?, from: String?) = send("report_banner_show", "from" to from)

    @JvmStatic
    fun reportActivityClick(title: String?) = send("report_activity_click", "title" to title)

    @JvmStatic
    fun reportCommonFunctionClick(name: String?) = send("report_common_function_click", "name" to name)

    @JvmStatic
    fun reportRecentShow(index: Int, uid: String?) = send("report_recent_show", "index" to index, "uid" to uid)

    @JvmStatic
    fun reportRecentClick(index: Int, uid: String?) = send("report_recent_click", "index" to index, "uid" to uid)

    @JvmStatic
    fun reportFloatingEntry(action: String?, from: String?) = send("report_floating_entry", "action" to action, "from" to from)

    @JvmStatic
    fun reportFloatingEvent(action: String?, from: String?) = send("report_floating_event", "action" to action, "from" to from)

    @JvmStatic
    fun reportCategoryPageExposure(categoryName: String?) = send("report_category_page_exposure", "category_name" to categoryName)

    @JvmStatic
    fun reportSubCategoryName(categoryName: String?) = send("report_sub_category_name", "category_name" to categoryName)

    @JvmStatic
    fun updateTabName(tabName: String?) = send("update_tab_name", "tab_name" to tabName)

    @JvmStatic
    fun onTabSelected(title: String?) = send("on_tab_selected", "title" to title)

    @JvmStatic
    fun reportEmotionTabSelect(tabName: String?) = send("report_emotion_tab_select", "tab_name" to tabName)

    @JvmStatic
    fun reportActionListClick(page: String?, name: String?) = send("report_action_list_click", "page" to page, "name" to name)

    @JvmStatic
    fun reportCardClick(position: String) = send("report_card_click", "position" to position)

    @JvmStatic
    fun reportLiveCloseClick(liveId: String?, anchorId: String?) =
        send(FinderEvents.roomCloseClick, "live_id" to liveId, "anchor_id" to anchorId)

    @JvmStatic
    fun reportBandstandEvent(action: String?) = send("report_bandstand_event", "action" to action)

    @JvmStatic
    fun reportMusicEvent(action: String?) = send("report_music_event", "action" to action)

    @JvmStatic
    fun reportPartyEvent(action: String?) = send("report_party_event", "action" to action)

    @JvmStatic
    fun reportFriendsEvent(action: String?) = send("report_friends_event", "action" to action)

    @JvmStatic
    fun reportChatRoomListClick() = send("report_chat_room_list_click")

    @JvmStatic
    fun reportAction(action: String?) = send("report_action", "action" to action)

    @JvmStatic
    fun trackClick(action: String?) = send("track_click", "action" to action)

    @JvmStatic
    fun trackAction(uids: String?) = send("track_action", "uids" to uids)

    @JvmStatic
    fun trackEvent(event: String) = send(event)

    @JvmStatic
    fun report(event: String) = send(event)

    @JvmStatic
    fun reportMenuClick(desc: String?) = send("report_menu_click", "desc" to desc)

    @JvmStatic
    fun reportClick(name: String?) = send("report_click", "name" to name)

    // ---- generic events named by the caller ----

    @JvmStatic
    fun reportEvent(event: String) = send(event)

    @JvmStatic
    fun reportEvent(event: String, params: Map<String, *>?) = sendDots(event, params ?: emptyMap<String, Any?>())

    @JvmStatic
    fun reportEvent(event: String, value: String?) = send(event, "value" to value)

    @JvmStatic
    fun reportEvent(context: Context?, event: String, rewardId: String?, uid: String?) =
        send(event, "reward_id" to rewardId, "uid" to uid)

    /** A chat's server-given dot attributes, sent as they are. */
    @JvmStatic
    fun reportEvent(dots: Map<String, *>) = sendDots("report_event", dots)

    @JvmStatic
    fun reportDot(dots: Map<String, *>) = sendDots("report_dot", dots)

    // ---- dynamics (posts) ----

    @JvmStatic
    fun reportDynamicExposure(from: String?, relateId: String?) =
        send(FinderEvents.DynamicExposure.dynamicExposure, "from" to from, "relate_id" to relateId)

    @JvmStatic
    fun reportInteractive(type: String?, fromPage: String?) =
        send(FinderEvents.DynamicInteractive.dynamicInteractiveData, "type" to type, "from" to fromPage)

    @JvmStatic
    fun reportExposure(relateId: String?, fromPage: String?) =
        send(FinderEvents.DynamicDetailsExposure.dynamicDetailsExposure, "relate_id" to relateId, "from" to fromPage)

    @JvmStatic
    fun reportResume(relateId: String?, fromPage: String?) =
        send(FinderEvents.DynamicDetailsExposure.dynamicDetailsEnter, "relate_id" to relateId, "from" to fromPage)

    @JvmStatic
    fun reportStay(relateId: String?, fromPage: String?, seconds: Long) =
        send(FinderEvents.DynamicDetailsExposure.dynamicDetailsQuit, "relate_id" to relateId, "from" to fromPage, "duration" to seconds)

    @JvmStatic
    fun reportGiftWallClick(page: String?, name: String?) = send("report_gift_wall_click", "page" to page, "name" to name)

    // ---- live room ----

    @JvmStatic
    fun onLeaveRoom(byUser: Boolean) = send("on_leave_room", "by_user" to byUser)

    @JvmStatic
    fun onRoomActive() = send("on_room_active")

    @JvmStatic
    fun onExit() = send("on_exit")

    @JvmStatic
    fun onVideoSizeChanged(liveId: String?, width: Int, height: Int) =
        send("on_video_size_changed", "live_id" to liveId, "width" to width, "height" to height)

    @JvmStatic
    fun onGiftPanelShow(data: LiveRoomCommonEventData, type: Int, pos: Long, sourceId: String?) =
        send(FinderEvents.liveGifttabShow, data, "type" to type, "pos" to pos, "source_id" to sourceId)

    @JvmStatic
    fun reportGiftPanelShow(context: Context?, from: String?) = send(FinderEvents.giftTabShow, "from" to from)

    @JvmStatic
    fun reportTabShow(tab: String?) = send(FinderEvents.giftTabShow, "tab" to tab)

    @JvmStatic
    fun reportCategoryClick(name: String?) = send("report_category_click", "name" to name)

    @JvmStatic
    fun reportGiftWallEntranceClick(from: String?, roomType: String?) =
        send("report_gift_wall_entrance_click", "from" to from, "room_type" to roomType)

    @JvmStatic
    fun reportSendGift(
        data: LiveRoomCommonEventData,
        giftId: String?,
        number: Int,
        amount: Float,
        categoryName: String?,
        platform: Int?,
        receiverUids: String?,
        payType: Int,
        watchTime: Long,
        requestId: String?,
    ) = send(
        FinderEvents.roomSendPresentSuccess, data,
        "gift_id" to giftId, "number" to number, "amount" to amount, "category_name" to categoryName,
        "platform" to platform, "receiver_uids" to receiverUids, "pay_type" to payType,
        "watch_time" to watchTime, "request_id" to requestId,
    )

    @JvmStatic
    fun reportExternalGiftConfirm(anchorId: String?, feedId: String?) =
        send("report_external_gift_confirm", "anchor_id" to anchorId, "live_id" to feedId)

    @JvmStatic
    fun reportComment(data: LiveRoomCommonEventData, mode: String?, requestId: String?) =
        send(FinderEvents.roomChatSuccess, data, "mode" to mode, "request_id" to requestId)

    @JvmStatic
    fun reportLiveRoomMessage(
        data: LiveRoomCommonEventData,
        watchTime: Long,
        requestId: String?,
        messageType: String?,
        messageValue: String?,
    ) = send(
        "report_live_room_message", data, "watch_time" to watchTime, "request_id" to requestId,
        "message_type" to messageType, "message_value" to messageValue,
    )

    @JvmStatic
    fun reportLiveRoomEvent(data: LiveRoomCommonEventData, type: Int, feedId: Long, tag: String?) =
        send("report_live_room_event", data, "type" to type, "feed_id" to feedId, "tag" to tag)

    @JvmStatic
    fun reportLiveRoomEvent(data: LiveRoomCommonEventData, name: String?, requestId: String?) =
        send("report_live_room_event", data, "name" to name, "request_id" to requestId)

    /** Watch time of a room, in seconds; [finished] tells a closed watch from an update. */
    @JvmStatic
    fun reportLiveWatchTime(data: LiveRoomCommonEventData, seconds: Long, finished: Boolean) =
        send("report_live_watch_time", data, "duration" to seconds, "finished" to finished)

    @JvmStatic
    fun reportAudienceMusicClick(isProom: Boolean) =
        send(if (isProom) FinderEvents.jySongdeskPage else FinderEvents.hjSongdeskPage, "is_proom" to isProom)

    /** The out-of-room song management page was shown. */
    @JvmStatic
    fun reportSongManagePageShow() = send(FinderEvents.hjSongdeskPage)

    @JvmStatic
    fun onMessageEntranceClick(from: String?) = send("on_message_entrance_click", "from" to from)

    @JvmStatic
    fun onRedPacketRainClick(anchorId: String?) = send(FinderEvents.hbRainClick, "anchor_id" to anchorId)

    /** World red packet widget shown: host, seconds until it opens, and its kind. */
    @JvmStatic
    fun reportRedPacketWidgetExposure(hostUid: String?, remainTime: Long, type: String?) =
        send(FinderEvents.hbWidgetExposure, "host_uid" to hostUid, "remain_time" to remainTime, "type" to type)

    @JvmStatic
    fun onFullParticleShow(content: String?) = send("on_full_particle_show", "content" to content)

    /** Upvotes sent in a personal room. */
    @JvmStatic
    fun reportGiveThumbs(liveId: String?, level1: String?, level2: String?, level3: String?, num: String?, anchorId: String?) = send(
        FinderEvents.personalRoomGivethumbs, "live_id" to liveId, "business_level_1" to level1,
        "business_level_2" to level2, "business_level_3" to level3, "num" to num, "anchor_id" to anchorId,
    )

    @JvmStatic
    fun reportPraiseTouch(anchorId: String?) = send("report_praise_touch", "anchor_id" to anchorId)

    @JvmStatic
    fun reportMoreClick() = send("report_more_click")

    @JvmStatic
    fun reportRightTopMoreShow() = send("report_right_top_more_show")

    @JvmStatic
    fun reportManageClick(button: String?) = send(FinderEvents.sequenceManagementClick, "button" to button)

    @JvmStatic
    fun reportManagement(button: String?) = send(FinderEvents.sequenceManagementClick, "button" to button)

    @JvmStatic
    fun reportManagementClick(button: String?) = send(FinderEvents.sequenceManagementClick, "button" to button)

    @JvmStatic
    fun reportWheatCutting(button: String?) = send(FinderEvents.endWheatConnection, "button" to button)

    @JvmStatic
    fun reportCutMicClick(button: String?) = send(FinderEvents.endWheatConnection, "button" to button)

    @JvmStatic
    fun reportSoundClick(button: String?) = send(FinderEvents.switchSound, "button" to button)

    @JvmStatic
    fun reportTipsGuideShow(textType: String?) = send("report_tips_guide_show", "text_type" to textType)

    @JvmStatic
    fun reportCustomChat(uid: String?, url: String?, from: String?, dots: Map<String, *>?) =
        sendMap("report_custom_chat", linkedMapOf<String, Any?>("uid" to uid, "url" to url, "from" to from)
            .apply { dots?.forEach { (k, v) -> put(k, v) } })

    @JvmStatic
    fun reportCustomChatFrom(context: Context?, from: String?) = send("report_custom_chat_from", "from" to from)

    @JvmStatic
    fun onSearchProomEvent(action: String?, level1: String?, level2: String?, level3: String?) = send(
        "on_search_proom_event", "action" to action, "business_level_1" to level1,
        "business_level_2" to level2, "business_level_3" to level3,
    )

    @JvmStatic
    fun reportBusinessEvent(action: String?, level1: String?, level2: String?, level3: String?) = send(
        "report_business_event", "action" to action, "business_level_1" to level1,
        "business_level_2" to level2, "business_level_3" to level3,
    )

    // ---- follow ----

    @JvmStatic
    fun reportFollow(uid: String?, liveId: String?, from: String?, level1: String?, level2: String?, level3: String?) = send(
        "report_follow", "uid" to uid, "live_id" to liveId, "from" to from, "business_level_1" to level1,
        "business_level_2" to level2, "business_level_3" to level3,
    )

    @JvmStatic
    fun onFollow(uid: String?, liveId: String?, from: String?, level1: String?, level2: String?, level3: String?) =
        reportFollow(uid, liveId, from, level1, level2, level3)

    @JvmStatic
    fun reportUnfollow(uid: String?, liveId: String?, from: String?) =
        send("report_unfollow", "uid" to uid, "live_id" to liveId, "from" to from)

    @JvmStatic
    fun onUnfollow(uid: String?, liveId: String?, from: String?) = reportUnfollow(uid, liveId, from)

    // ---- guides, popups, snack bars ----

    /** Live guide popup closed; [map] holds its fields. */
    @JvmStatic
    fun reportGuidePopupClose(map: Map<String, String?>) = sendMap(FinderEvents.guidanceRoomPopupClose, map)

    /** Live guide popup shown; [map] holds its fields. */
    @JvmStatic
    fun reportGuidePopupExposure(map: Map<String?, String?>) =
        sendMap(FinderEvents.guidanceRoomPopupExposure, map.filterKeys { it != null }.mapKeys { it.key!! })

    /** How long the live guide popup stays. */
    @JvmStatic
    fun reportGuidePopupDuration(duration: Int) = send(FinderEvents.guidanceRoomPopupExposureDura, "duration" to duration)

    @JvmStatic
    fun reportLiveGuideShow(data: Map<String, String?>) = sendMap("report_live_guide_show", data)

    @JvmStatic
    fun reportLiveGuideClick(data: Map<String, String?>) = sendMap("report_live_guide_click", data)

    @JvmStatic
    fun reportLiveGuideCountdown(duration: Int) = send("report_live_guide_countdown", "duration" to duration)

    @JvmStatic
    fun reportRoomEntryGuidance(params: Map<String, String?>) = sendMap("report_room_entry_guidance", params)

    @JvmStatic
    fun onPopupShow(source: String?, show: String?, buttonType: String?, dialogId: String?, dialogUrl: String?) = send(
        FinderEvents.inRoomPop, "source" to source, "show" to show, "button_type" to buttonType,
        "dialog_id" to dialogId, "dialog_url" to dialogUrl,
    )

    @JvmStatic
    fun reportPopStatus(context: Context?, uniqueId: String?, slotId: String?, type: String?, popType: String?, url: String?) = send(
        "report_pop_status", "unique_id" to uniqueId, "slot_id" to slotId, "type" to type,
        "pop_type" to popType, "url" to url,
    )

    @JvmStatic
    fun reportPopResult(
        context: Context?, uniqueId: String?, slotId: String?, value: String?, type: String?, popType: String?, url: String?,
    ) = send(
        "report_pop_result", "unique_id" to uniqueId, "slot_id" to slotId, "value" to value, "type" to type,
        "pop_type" to popType, "url" to url,
    )

    @JvmStatic
    fun reportQuitLiveDialog(uid: String?, reason: String?) =
        send(FinderEvents.stopEndingLivingDialog, "uid" to uid, "reason" to reason)

    // ---- broadcaster ----

    @JvmStatic
    fun reportBackgroundClick(uid: String?) = send(FinderEvents.broadcastUploadRoomBackgroundClick, "uid" to uid)

    @JvmStatic
    fun reportBackgroundUpload(result: String?) = send(FinderEvents.broadcastUploadRoomBackgroundResult, "result" to result)

    @JvmStatic
    fun reportCoverUpload(success: String?) = send("report_cover_upload", "success" to success)

    @JvmStatic
    fun reportCoverGuideEvent(uid: String?, level: Int, coverState: Int, from: String?) = send(
        FinderEvents.photoRemindExposure, "uid" to uid, "level" to level, "cover_state" to coverState, "from" to from,
    )

    @JvmStatic
    fun reportSelectionVideoShow() = send(FinderEvents.SelectionVideoPopup.selectionVideoPopupExposureApp)

    @JvmStatic
    fun reportPostVideoResult(result: String?) =
        send(FinderEvents.SelectionVideoPopup.selectionVideoPopupPublishApp, "result" to result)

    @JvmStatic
    fun reportBeauty(params: Map<String, Any?>) = sendMap(FinderEvents.beautyStatus, params)

    @JvmStatic
    fun reportBeautyTaskPoint(point: String) = send("beauty_task_point", "point" to point)

    // ---- me, avatar ----

    @JvmStatic
    fun reportUploadAvatarPageShow(status: Int) = send("report_upload_avatar_page_show", "status" to status)

    @JvmStatic
    fun reportDynamicAvatarClick() = send("report_dynamic_avatar_click")

    @JvmStatic
    fun onDynamicAvatarSubmitResult(result: String?) = send("on_dynamic_avatar_submit_result", "result" to result)

    // ---- messages, chat ----

    @JvmStatic
    fun trackChat(uid: String?) = send(FinderEvents.chatEvent, "uid" to uid)

    @JvmStatic
    fun trackOfficialChat(name: String?) = send(FinderEvents.chatEvent, "official_name" to name)

    /** A group message: sender, group, message type and group type. */
    @JvmStatic
    fun reportGroupChat(uid: String?, groupId: String?, msgType: String?, groupType: String?) = send(
        FinderEvents.groupChatEvent, "uid" to uid, "group_id" to groupId, "msg_type" to msgType, "group_type" to groupType,
    )

    @JvmStatic
    fun onShareCardClick(title: String?) = send(FinderEvents.clickMessageCard, "title" to title)

    @JvmStatic
    fun onGreetingMessage() = send("on_greeting_message")

    @JvmStatic
    fun reportPrivateMessage(uid: String?, toUid: String?, messageType: String?) =
        send(FinderEvents.privateImassage, "uid" to uid, "to_uid" to toUid, "message_type" to messageType)

    @JvmStatic
    fun reportOpenChatList(from: String?) = send("report_open_chat_list", "from" to from)

    @JvmStatic
    fun reportRelationshipButtonClick(button: String?) = send(FinderEvents.relationshipClick, "button" to button)

    @JvmStatic
    fun reportGotoPersonalPage() = send("report_goto_personal_page")

    // ---- push ----

    @JvmStatic
    fun reportPushShow(channel: String?, type: String?, traceId: String?, castId: String?, content: String?) = send(
        FinderEvents.jpushContent, "channel" to channel, "type" to type, "trace_id" to traceId,
        "cast_id" to castId, "content" to content,
    )

    @JvmStatic
    fun reportJPushWake(wakeType: String?) = send("report_jpush_wake", "wake_type" to wakeType)

    @JvmStatic
    fun reportJPushGeoFence(fenceId: String?, geoId: String?) =
        send("report_jpush_geo_fence", "fence_id" to fenceId, "geo_id" to geoId)

    // ---- login, charge ----

    @JvmStatic
    fun sendLoginEvent(type: RegisterLoginRequestType, source: String?, isNew: Boolean) =
        send(FinderEvents.registerLoginClick, "type" to type.value, "source" to source, "is_new" to isNew, "result" to "success")

    @JvmStatic
    fun sendLoginFailEvent(type: RegisterLoginRequestType, source: String?, errorMsg: String?, errno: Int) = send(
        FinderEvents.registerLoginClick, "type" to type.value, "source" to source, "result" to "fail",
        "error_msg" to errorMsg, "errno" to errno,
    )

    @JvmStatic
    fun reportChargeResult(scene: SpecialChargeScene, amount: Int, payChannel: Int, success: Boolean, reason: String?) = send(
        if (success) FinderEvents.specialChrSuccess else "special_chr_fail", "scene" to scene.type,
        "amount" to amount, "pay_channel" to payChannel, "reason" to reason,
    )
}
