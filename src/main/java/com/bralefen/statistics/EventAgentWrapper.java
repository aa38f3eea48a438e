/*
 * Turns app interactions into named analytics events and hands them to QHStatAgent. Nearly every
 * method builds a String-to-String map of attributes and passes it to the three-argument onEvent,
 * which adds the cached user id under "__user__" and forwards the event with a fixed upload level,
 * sampling plan, the app key and the stored AbTestTag. A few methods go to QHStatAgent directly
 * and so carry no user id: the timed events, page start and end, resume and pause, push events and
 * the did and sm events. Shared static state is the cached uid, the AbTestTag set through
 * setAbTestTag, and one giftParams map reused by the two gift methods. Some events are also passed
 * to Finder or FinderEventsManager after they are sent.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.Finder;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class EventAgentWrapper {
    /**
     * A constant true, so the if (QHC) guards in the two-argument onEvent, onTimeEvent,
     * onPagestart and onPageEnd always pass. Setting it to false would silence only those guarded
     * paths. Most methods call the three-argument onEvent, which has no such guard.
     */
    public static final boolean QHC = true;

    /**
     * The value onVideoTabAd records under the "page" key. That method stores whatever string it
     * is given, so these constants are not enforced.
     */
    public static final String VIDEO_TAB_AD_PAGE_LIST = "list";
    public static final String VIDEO_TAB_AD_PAGE_SQUARE = "square";

    /**
     * The user id added to every event that passes through onEvent. It stays empty until setUid is
     * called or the first event is sent, at which point it is filled from
     * UserUtilsLite.getUserId(). Once it is non-empty, onEvent never refreshes it, so a change of
     * account shows up in events only after setUid is called.
     */
    public static String uid = "";

    /**
     * Null until setAbTestTag is called. onEvent passes it to QHStatAgent on every event, so
     * events sent before it is set carry no tag.
     */
    private static AbTestTag abTestTag;

    /**
     * The type codes onFlyViewClick accepts. Any other int makes that method return without
     * sending anything.
     */
    public static final int FLY_VIEW_CLICK_LIVE = 1;
    public static final int FLY_VIEW_CLICK_WATCH = 2;

    /**
     * Replaces the cached id outright. Passing null or an empty string makes the next onEvent look
     * the id up again through UserUtilsLite.
     */
    public static void setUid(String uid) {
        EventAgentWrapper.uid = uid;
    }

    /**
     * The attribute-less form. It drops the event when context is null, and otherwise passes a
     * null map, which the three-argument onEvent replaces with an empty map so the user id can
     * still be attached.
     */
    public static void onEvent(Context context, String eventId) {
        if (QHC) {
            if (context == null) return;
            onEvent(context, eventId, null);
        }
    }

    /**
     * The single funnel most methods here reach. A null context drops the event before anything
     * else happens. The map is changed in place: the "__user__" entry is written into the caller's
     * own map. A reused map, such as giftParams, or a map the caller reads afterwards therefore
     * already contains the user id.
     */
    public static void onEvent(Context context, String eventId,
                               HashMap<String, String> map) {
        if (context == null) return;
        // A fresh map is needed even for attribute-less events because the user id entry is always
        // added.
        if (map == null) {
            map = new HashMap<>();
        }
        // The lazy lookup runs only while the cache is empty, so at most one successful lookup
        // happens until setUid clears or changes the value.
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtilsLite.getUserId();
        }
        // every event carries the current user id
        map.put("__user__", uid);
        // The sample count 1, upload level L5, sampling plan A and Statistics.APP_KEY are fixed
        // for every event sent this way. The AbTestTag is whatever setAbTestTag last stored,
        // possibly null.
        QHStatAgent.onEvent(context, eventId, map, 1, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A, Statistics.APP_KEY, abTestTag);
    }

    /**
     * Sends a timed event straight to QHStatAgent. It adds no "__user__" entry and passes no app
     * key or AbTestTag. A null map selects the overload without attributes, and time is forwarded
     * unchanged as the event's numeric value.
     */
    public static void onTimeEvent(Context context, String event, HashMap<String, String> returnMap, int time) {
        if (QHC) {
            if (context == null) return;
            if (returnMap == null) {
                QHStatAgent.onEvent(context, event, time);
            } else {
                QHStatAgent.onEvent(context, event, returnMap, time);
            }
        }
    }

    /**
     * The attribute-less timed event. It delegates with a null map, so the map-free QHStatAgent
     * overload is used.
     */
    public static void onTimeEvent(Context context, String event, int time) {
        onTimeEvent(context, event, null, time);
    }

    /**
     * A one-pair convenience form. The map it builds is new, so the "__user__" entry that onEvent
     * adds is never seen by the caller.
     */
    public static void onEvent(Context context, String eventId,
                               String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        onEvent(context, eventId, map);
    }

    /**
     * A two-pair convenience form. If key1 equals key2, the second value overwrites the first and
     * only one attribute is sent.
     */
    public static void onEvent(Context context, String eventId,
                               String key1, String value1, String key2,
                               String value2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        onEvent(context, eventId, map);
    }

    /**
     * Records the caller's from value under the "uid" key. The event name comes from the Events
     * constant rather than a literal.
     */
    public static void onHotTabClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, Events.HOT_TAB_CLICK, map);
    }

    /**
     * The event id is built from the type. For example, type "phone" gives "active_success_phone",
     * and a null type gives "active_success_null" because %s prints null as that word.
     */
    public static void onActiveSucessEvent(Context context, String type) {
        String acitiveSucess = String.format("active_success_%s", type);
        onEvent(context, acitiveSucess);
    }

    /**
     * Builds the id the same way as onActiveSucessEvent. For example, type "qq" gives
     * "login_success_qq". No attributes beyond the user id are sent.
     */
    public static void onLogingSucessEvent(Context context, String type) {
        String loginSucess = String.format("login_success_%s", type);
        onEvent(context, loginSucess);
    }

    /**
     * A chat-page payment action for a 1v1 anchor. The attribute keys keep the capitalised forms
     * "Anchor_ID" and "Action".
     */
    public static void pay_userchatpage_1v1(Context mContext, String Anchor_ID, String Action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Anchor_ID", Anchor_ID);
        map.put("Action", Action);
        onEvent(mContext, "pay_userchatpage_1v1", map);
    }

    /**
     * Identical in layout to pay_userchatpage_1v1; only the event id differs.
     */
    public static void pay_detailpage_1v1(Context mContext, String Anchor_ID, String Action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Anchor_ID", Anchor_ID);
        map.put("Action", Action);
        onEvent(mContext, "pay_detailpage_1v1", map);
    }

    /**
     * Note that the url parameter is stored under the lower-case key "url", while the anchor id
     * keeps "Anchor_ID".
     */
    public static void click_cover_homepage_1v1(Context mContext, String Url, String AnchorId, String location) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", Url);
        map.put("Anchor_ID", AnchorId);
        map.put("location", location);
        onEvent(mContext, "click_cover_homepage_1v1", map);
    }

    /**
     * Sends the city and the number as given; both stay strings, with no parsing.
     */
    public static void click_impression_homepage_1v1(Context mContext, String City, String Number) {
        HashMap<String, String> map = new HashMap<>();
        map.put("City", City);
        map.put("Number", Number);
        onEvent(mContext, "click_impression_homepage_1v1", map);
    }

    public static void click__chat_detailpage_1v1(Context mContext, String Anchor_ID, String Result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Anchor_ID", Anchor_ID);
        map.put("Result", Result);
        onEvent(mContext, "click__chat_detailpage_1v1", map);
    }

    /**
     * Uses AppEnvLite.getContext() instead of a caller-supplied context. If that returns null,
     * onEvent drops the event.
     */
    public static void click_popularity_activity(String activity) {
        HashMap<String, String> map = new HashMap<>();
        map.put("popularity_activity", activity);
        onEvent(AppEnvLite.getContext(), "public_room_popularity_activity", map);
    }

    /**
     * Like click_popularity_activity, it takes its context from AppEnvLite and records the button
     * under "button_name".
     */
    public static void click_public_room_more(String buttonName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("button_name", buttonName);
        onEvent(AppEnvLite.getContext(), "public_room_more", map);
    }

    /**
     * The same shape as click_public_room_more, but under the "public_room_music" event id.
     */
    public static void click_public_room_music(String buttonName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("button_name", buttonName);
        onEvent(AppEnvLite.getContext(), "public_room_music", map);
    }

    /**
     * Passing a new raw HashMap behaves the same as passing null, since onEvent would create an
     * empty map anyway. The same holds for the other yearbag methods.
     */
    public static void yearbag_listbar(Context mContext) {
        onEvent(mContext, "yearbag_listbar", new HashMap());
    }

    public static void yearbag_list_click(Context mContext) {
        onEvent(mContext, "yearbag_list_click", new HashMap());
    }

    public static void yearbag_toroom(Context mContext) {
        onEvent(mContext, "yearbag_toroom", new HashMap());
    }

    public static void yearbag_click(Context mContext) {
        onEvent(mContext, "yearbag_click", new HashMap());
    }

    public static void yearbag_notice(Context mContext) {
        onEvent(mContext, "yearbag_notice", new HashMap());
    }

    /**
     * Records the result code and operator of the phone-number certification step as given.
     */
    public static void onAuthJgMobileCert(Context context, String code, String operator) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("operator", operator);
        onEvent(context, "auth_jg_mobile_cert", map);
    }

    /**
     * The same two attributes as onAuthJgMobileCert, under the prelogin event id.
     */
    public static void onJgMobileCertPrelogin(Context context, String code, String operator) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("operator", operator);
        onEvent(context, "jg_mobile_cert_prelogin", map);
    }

    /**
     * The "time" attribute is the wall-clock time in milliseconds at the moment of the call, not
     * the time of the search itself.
     */
    public static void onSearchClickEvent(Context context, String from, String keyword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        map.put("key", keyword);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "search_click", map);
    }

    /**
     * Like the other play_record methods, it stores the live id under "liveid" and the uid
     * argument under "uid". The uid argument is separate from the cached uid that onEvent adds
     * under "__user__".
     */
    public static void onPlayRecordClick(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        onEvent(context, "play_record_new_btn_click", map);
    }

    /** A click in the AR red packet room (eventId names it), with the packet it was about. */
    public static void clickARRoom(Context context, String eventId, String uid, String liveId, String redPacketId) {
        // The caller chooses the event id, so one method serves several AR-room clicks with the
        // same three attributes.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("liveid", liveId);
        map.put("red_packet_id", redPacketId);
        onEvent(context, eventId, map);
    }

    public static void onPlayRecordSuccess(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        onEvent(context, "play_record_success", map);
    }

    public static void onCloseRecordVideoClick(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        onEvent(context, "play_recording_close_btn_click", map);
    }

    public static void onPlayRecordMomentClick(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        onEvent(context, "play_record_mement_click", map);
    }

    /**
     * Adds the clear flag as given, alongside the same liveid and uid pair as the other
     * play_record events.
     */
    public static void onPlayRecordClearScreenClick(Context context, String liveId, String uid, String clear) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        map.put("clear", clear);
        onEvent(context, "play_record_clear_screen_click", map);
    }

    public static void onPlayRecordSubClick(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        onEvent(context, "play_record_clear_screen_click", map);
    }

    /**
     * Adds the video id to the usual liveid and uid pair.
     */
    public static void onPlayRecordFlySend(Context context, String liveId, String uid, String videoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        map.put("videoid", videoId);
        onEvent(context, "play_record_fly_send", map);
    }

    /**
     * Records both the id of the video's user and the video id alongside the live id and the
     * viewer's uid.
     */
    public static void onPlayRecordFlyClick(Context context, String liveId, String uid, String videoUserId, String videoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        map.put("videouserid", videoUserId);
        map.put("videoid", videoId);
        onEvent(context, "play_record_fly_click", map);
    }

    /**
     * Delegates with a null map, so only the composed event id and the user id are sent.
     */
    public static void onClickEvent(Context context, String from, String event) {
        onClickEvent(context, from, event, null);
    }

    /**
     * The event id is composed from the runtime simple class name of the context. For example, a
     * context of class MainActivity with from "banner" and event "click" gives
     * "MainActivity_banner_click". Passing an Application context instead of an Activity changes
     * the id. A null context, from or event drops the event.
     */
    public static void onClickEvent(Context context, String from, String event, HashMap<String, String> map) {
        if (context == null || from == null || event == null) return;
        String eventId = context.getClass().getSimpleName() + "_" + from + "_" + event;
        onEvent(context, eventId, map);
    }

    /**
     * String.valueOf turns a null topic into the literal text "null" rather than leaving the value
     * null.
     */
    public static void onTopicClickEvent(Context context, String topic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(topic));
        onEvent(context, "topic_click", map);
    }

    /**
     * Bypasses onEvent, so no user id is added. It logs to logcat under the tag "pathTracer start"
     * before notifying the agent.
     */
    public static void onPagestart(Context context, String page) {
        if (QHC) {
            Log.d("pathTracer start", page);
            QHStatAgent.onPageStart(context, page);
        }
    }

    /**
     * The counterpart of onPagestart. It logs under "pathTracer end" and then notifies the agent,
     * with no null check on context.
     */
    public static void onPageEnd(Context context, String page) {
        if (QHC) {
            Log.d("pathTracer end", page);
            QHStatAgent.onPageEnd(context, page);
        }
    }

    /**
     * Records the recharge type and the caller's from value, the latter under "uid".
     */
    public static void onReChargeClick(Context context, String type, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("recharge_type", type);
        map.put("uid", from);
        onEvent(context, Events.RECHARGE_CLICK, map);
    }

    /**
     * Reuses the shared giftParams map instead of allocating one. clear() first removes every
     * earlier entry, including the "__user__" entry a previous onEvent added, so only this call's
     * entries plus a fresh user id are sent.
     */
    public static void giftSwitch(Context context, String categoryid) {
        giftParams.clear();
        giftParams.put("categoryid", categoryid);
        onEvent(context, "gift_switch", giftParams);
    }

    /**
     * Shares giftParams with giftSwitch, and clears it first in the same way. The long count is
     * sent as its decimal string, so 99 becomes "99".
     */
    public static void giftRepeatSend(Context context, String type, long number) {
        giftParams.clear();
        giftParams.put("type", type);
        giftParams.put("number", String.valueOf(number));
        onEvent(context, "gift_fix_amount", giftParams);
    }

    /**
     * Records a follow, with the followed id under "uid" and the live id under "liveid".
     */
    public static void onFocuseEvent(Context context, String from, String liveid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        map.put("liveid", liveid);
        onEvent(context, "focuse_event", map);
    }

    /**
     * Records only the un-followed id; no live id is attached.
     */
    public static void onFocuseCancelEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "cancel_focuse_event", map);
    }

    /**
     * Splits a comma-separated list and sends one focuse_event per id, with liveid "0". For
     * example, "12,,34" yields 12 and 34, and the empty piece is skipped. split also drops
     * trailing empty pieces, and a null ids argument throws NullPointerException before any event
     * is sent.
     */
    public static void onFocuseMultiEvent(Context context, String ids) {
        for (String id : ids.split(",")) {
            if (id.length() > 0) onFocuseEvent(context, id, "0");
        }
    }

    /**
     * A one-pair helper call. The int source code becomes its decimal string under "from".
     */
    public static void onFocusSuccess(Context context, int from) {
        onEvent(context, "click_focus_bralefen", "from", String.valueOf(from));
    }

    public static void onInviteShareEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "share_invite_click", map);
    }

    public static void onInviteSharedShowEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "shared_invite_show", map);
    }

    /**
     * EasyMap builds the single "liveId" entry inline. Because EasyMap is a HashMap, onEvent can
     * add the user id to it.
     */
    public static void onAuthorShareClick(Context context, String liveId) {
        onEvent(context, "share_button_click", new EasyMap("liveId", liveId));
    }

    /**
     * Chains a second entry onto the EasyMap. A null channel is stored as a null value, not
     * skipped.
     */
    public static void onLiveFinishShareClick(Context context, String liveId, String channel) {
        onEvent(context, "live_finish_share_click", new EasyMap("liveId", liveId).add("channel", channel));
    }

    /**
     * Passing null makes onEvent create the map, so this event carries only the user id.
     */
    public static void onLiveEndWonderfulHour(Context context) {
        onEvent(context, "share_jingcaishunjian", null);
    }

    public static void onBeginLiveCoverSelectEvent(Context context) {
        onEvent(context, "live_preparation_change_cover", null);
    }

    /**
     * The short form. Both origin fields are sent as empty strings rather than left out.
     */
    public static void onContentShare(Context context, String channel, String relatedId,
                                      String page, String type) {
        onContentShare(context, channel, relatedId, page, type, "", "");
    }

    /**
     * All six attributes are always put, even when null, so every share_event has the same keys.
     */
    public static void onContentShare(Context context, String channel,
                                      String relatedId,
                                      String page, String type, String origin_liveid, String origin_authorid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", relatedId);
        map.put("page", page);
        map.put("type", type);
        map.put("origin_liveid", origin_liveid);
        map.put("origin_authorid", origin_authorid);
        onEvent(context, "share_event", map);
    }

    /**
     * A null record or "0" is tagged "news_in_normal" with no id. Any other value is tagged
     * "news_with_reward" and sent as "id". For example, record "57" gives event_type
     * news_with_reward and id 57. onEvent runs first and adds "__user__" to the map, so Finder
     * receives that entry as well.
     */
    public static void onClickGoLivingEvent(Context context, String eventId,
                                            String record, String from) {
        HashMap<String, String> map = new HashMap<>();
        if (record == null || "0".equals(record)) {
            map.put("event_type", "news_in_normal");
        } else {
            map.put("event_type", "news_with_reward");
            map.put("id", record);
        }
        map.put("uid", from);
        onEvent(context, eventId, map);
        Finder.onEvent(eventId, map);
    }

    /**
     * The four enter and exit methods share one layout. liveid goes under "relateid", index under
     * "position", from under "platform" and cover under "sign"; only the event id differs.
     */
    public static void onLiveFromEnterEvent(Context context, String time,
                                            String userId, String liveid, String index,
                                            String tagIndex, String tag, String from,
                                            String cover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("time", time);
        map.put("uid", userId);
        map.put("relateid", liveid);
        map.put("position", index);
        map.put("tagposition", tagIndex);
        map.put("tagname", tag);
        map.put("platform", from);
        map.put("sign", cover);
        onEvent(context, "living_watch_enter_event", map);
    }

    /**
     * Replay entry, with the same key mapping as onLiveFromEnterEvent.
     */
    public static void onReplayFromEnterEvent(Context context, String time,
                                              String userId, String liveid, String index,
                                              String tagIndex, String tag, String from,
                                              String cover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("time", time);
        map.put("uid", userId);
        map.put("relateid", liveid);
        map.put("position", index);
        map.put("tagposition", tagIndex);
        map.put("tagname", tag);
        map.put("platform", from);
        map.put("sign", cover);
        onEvent(context, "replay_watch_enter_event", map);
    }

    /**
     * Live exit, with the same key mapping as onLiveFromEnterEvent.
     */
    public static void onLiveFromExitEvent(Context context, String time,
                                           String userId, String liveid, String index,
                                           String tagIndex, String tag, String from,
                                           String cover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("time", time);
        map.put("uid", userId);
        map.put("relateid", liveid);
        map.put("position", index);
        map.put("tagposition", tagIndex);
        map.put("tagname", tag);
        map.put("platform", from);
        map.put("sign", cover);
        onEvent(context, "living_watch_exit_event", map);
    }

    /**
     * Replay exit, with the same key mapping as onLiveFromEnterEvent.
     */
    public static void onReplayFromExitEvent(Context context, String time,
                                             String userId, String liveid, String index,
                                             String tagIndex, String tag, String from,
                                             String cover) {
        HashMap<String, String> map = new HashMap<>();
        map.put("time", time);
        map.put("uid", userId);
        map.put("relateid", liveid);
        map.put("position", index);
        map.put("tagposition", tagIndex);
        map.put("tagname", tag);
        map.put("platform", from);
        map.put("sign", cover);
        onEvent(context, "replay_watch_exit_event", map);
    }

    /**
     * Records which screen led to the message page, under the "from" key.
     */
    public static void onEnterMessagePage(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        onEvent(context, "enter_message_page", map);
    }

    public static void onSunshineListClickEvent(Context context, String roleid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roleid", roleid);
        onEvent(context, Events.SUNSHINE_LIST_CLICK, map);
    }

    public static void onRecommendTabClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, Events.RECOMMEND_TAB_CLICK, map);
    }

    public static void onChannelTabClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, Events.CHANNEL_TAB_CLICK, map);
    }

    public static void onLastestTabClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, Events.LATEST_TAB_CLICK, map);
    }

    /**
     * Adds the channel name to the caller's from value, which goes under "uid".
     */
    public static void onChannelMoreClickEvent(Context context, String from, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        map.put("channelName", channelName);
        onEvent(context, Events.CHANNEL_MORE_CLICK, map);
    }

    /**
     * The channelPos argument is stored under the "liveid" key.
     */
    public static void onChannelListItemClickEvent(Context context, String from, String channelName, String channelPos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        map.put("channelName", channelName);
        map.put("liveid", channelPos);
        onEvent(context, Events.CHANNEL_LIST_ITEM_CLICK, map);
    }

    /**
     * The page, action and position arguments are stored under "uid", "channelName" and "liveid"
     * respectively, and type keeps its own name.
     */
    public static void onChannelDetailClickEvent(Context context, String page, String action, String type, String postion) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", page);
        map.put("channelName", action);
        map.put("type", type);
        map.put("liveid", postion);
        onEvent(context, Events.CHANNEL_DETAIL_CLICK, map);
    }

    /**
     * The page argument goes under "uid" and the action argument under "liveid".
     */
    public static void onRecommendDetailClickEvent(Context context, String page, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", page);
        map.put("liveid", action);
        onEvent(context, Events.RECOMMEND_DETAIL_CLICK, map);
    }

    /**
     * Records the from and to values of a list scroll as given; no range or order check is made.
     */
    public static void onWatchListScrollEvent(Context context, String from, String to) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("to", to);
        onEvent(context, "watch_list_scroll", map);
    }

    public static void onCheckUpdateClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "check_update_click", map);
    }

    /**
     * The way argument is sent under "type", next to the related id under "relateid".
     */
    public static void onVideoOverShareEvent(Context context, String relateId, String way) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateid", relateId);
        map.put("type", way);
        onEvent(context, Events.VIDEO_OVER_SHARE, map);
    }

    public static void onStartLiveWithTopicClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "start_live_with_topic_click", map);
    }

    public static void onTopicLivingpickcoverClickevent(Context context, String topic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", topic);
        onEvent(context, "topic_livingpickcover_click", map);
    }

    public static void onSchoolSearchClickEvent(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        onEvent(context, "school_search_click", map);
    }

    /**
     * Sends arbitrary log text as an analytics event. The tag and text are not trimmed or limited
     * here.
     */
    public static void onLogevent(Context context, String tag, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        map.put("text", text);
        onEvent(context, "android_log_event", map);
    }

    /**
     * The supportCount argument is sent under the "times" key.
     */
    public static void onEnterDetailEvent(Context context, String type, String relateId, String uid,
                                          String supportCount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("relateid", relateId);
        map.put("uid", uid);
        map.put("times", supportCount);
        onEvent(context, "enter_detail_event", map);
    }

    /**
     * "sn_type" is the first six characters of sn. For example, "abcdefgh12" gives "abcdef". An sn
     * shorter than six characters throws StringIndexOutOfBoundsException, and a null sn throws
     * NullPointerException, so no event is sent in either case. The time cost is sent as its
     * decimal string.
     */
    public static void onLiveEnterTimeEvent(Context context, String sn, long time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("timecost", String.valueOf(time));
        map.put("sn", sn);
        map.put("sn_type", sn.substring(0, 6));
        onEvent(context, "time_cost_of_watch_live", map);
    }

    /**
     * Records the business URL unencoded, unlike onActivePopEvent, which URL-encodes its URL.
     */
    public static void onLiveBusiness(Context context, String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", url);
        onEvent(context, Events.LIVE_BUSINESS, map);
    }

    /**
     * The liveId argument is stored under "uid". "hour" is the local hour of day, 0 to 23, taken
     * from the default time zone at call time, so an event at 21:40 carries "21". enterSource is
     * sent as its decimal string under "position".
     */
    public static void onLivePlayEvent(Context context, String from, String playId,
                                       String liveId, String viewerId, int enterSource, String coverURL, String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("playId", playId);
        map.put("uid", liveId);
        map.put("viewerid", viewerId);
        map.put("position", String.valueOf(enterSource));
        map.put("coverURL", coverURL);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        map.put("hour", String.valueOf(hour));
        map.put("channel", channel);
        onEvent(context, "live_play_success_event", map);
    }

    /**
     * The same attributes as the shorter overload, plus the extra tag and its position. Both use
     * the same event id.
     */
    public static void onLivePlayEvent(Context context, String from, String playId,
                                       String liveId, String viewerId, int enterSource, String coverURL, String channel, String ext_tag, int ext_tag_position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("playId", playId);
        map.put("uid", liveId);
        map.put("viewerid", viewerId);
        map.put("position", String.valueOf(enterSource));
        map.put("coverURL", coverURL);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        map.put("hour", String.valueOf(hour));
        map.put("channel", channel);
        map.put("tag", ext_tag);
        map.put("tagPosition", String.valueOf(ext_tag_position));
        onEvent(context, "live_play_success_event", map);
    }

    /**
     * The from argument is stored under "network", and the time cost under "timecost" as a decimal
     * string.
     */
    public static void onLivePlayStartTimecost(Context context, String from, long time, String liveId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("timecost", String.valueOf(time));
        map.put("network", from);
        map.put("liveID", liveId);
        onEvent(context, "live_play_start_timecost", map);
    }

    /**
     * from and coverURL are added only when non-null, and coverURL goes under "playId". channel is
     * always put, even when null.
     */
    public static void onReplayEvent(Context context, String from, String coverURL, String channel) {
        HashMap<String, String> map = new HashMap<>();
        if (from != null) {
            map.put("from", from);
        }
        if (coverURL != null) {
            map.put("playId", coverURL);
        }
        map.put("channel", channel);
        onEvent(context, "replay_success_event", map);
    }

    /**
     * The caller supplies the event id. The time is sent under "duration" as a decimal string, and
     * liveid goes under the "phone" key.
     */
    public static void onSecretLiveEvent(Context context, String eventId,
                                         String uid, String liveid, long time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("phone", liveid);
        map.put("duration", String.valueOf(time));
        onEvent(context, eventId, map);
    }

    /**
     * Records the keyword under "str".
     */
    public static void onHitwordSendEvent(Context context, String keyword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("str", keyword);
        onEvent(context, "hitword_send", map);
    }

    /**
     * "platform" is fixed to "android". "country" comes from the default Locale, for example "US"
     * for en_US, and is an empty string for a language-only locale. Every other field is sent as
     * the caller passed it, under renamed keys such as url to "requesturl" and district to "town".
     */
    public static void onNetErrorEvent(Context context, String tag, String userId,
                                       String errMsg, String network, String timeStamp,
                                       String zone, String url, String lng, String lat,
                                       String province, String city, String district,
                                       String osVersion, String version) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        map.put("userid", userId);
        map.put("errmsg", errMsg);
        map.put("network", network);
        map.put("platform", "android");
        map.put("timestamp", timeStamp);
        map.put("timezone", zone);
        map.put("requesturl", url);
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("country", Locale.getDefault().getCountry());
        map.put("province", province);
        map.put("city", city);
        map.put("town", district);
        map.put("osver", osVersion);
        map.put("ver", version);
        onEvent(context, "net_error_event", map);
    }

    /**
     * The four tagging-dialog methods share one layout: uid, liveid, the int type as a string, and
     * the current time in milliseconds; only the event id differs.
     */
    public static void onTaggingClickRefreshEvent(Context context, String uid,
                                                  String liveid, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("liveid", liveid);
        map.put("type", String.valueOf(type));
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "tagging_dialog_refresh_click", map);
    }

    /**
     * Records the OK click of the tagging dialog, with the same layout as
     * onTaggingClickRefreshEvent.
     */
    public static void onTaggingClickOKEvent(Context context, String uid,
                                             String liveid, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("liveid", liveid);
        map.put("type", String.valueOf(type));
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "tagging_dialog_ok_click", map);
    }

    /**
     * Records the cancel click of the tagging dialog, with the same layout as
     * onTaggingClickRefreshEvent.
     */
    public static void onTaggingClickCancelEvent(Context context, String uid,
                                                 String liveid, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("liveid", liveid);
        map.put("type", String.valueOf(type));
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "tagging_dialog_cancel_click", map);
    }

    /**
     * Records the dialog being shown, with the same layout as onTaggingClickRefreshEvent.
     */
    public static void onTaggingShowEvent(Context context, String uid,
                                          String liveid, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("liveid", liveid);
        map.put("type", String.valueOf(type));
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "tagging_dialog_show", map);
    }

    /**
     * Records the ad id and the int position as a decimal string.
     */
    public static void onAdsClick(Context context, String aid, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("aid", aid);
        map.put("position", String.valueOf(position));
        onEvent(context, "ads_click", map);
    }

    /**
     * The shortest form. It passes a null popType, which the next overload turns into a null URL,
     * so both optional keys are left out.
     */
    public static void onActivePopEvent(Context context, String activeDialogId,
                                        String source, String show, String buttonType) {
        onActivePopEvent(context, activeDialogId, source, show, buttonType, null);
    }

    /**
     * Adds the popup type and leaves the URL null, so "active_dialog_url" is not sent.
     */
    public static void onActivePopEvent(Context context, String activeDialogId,
                                        String source, String show, String buttonType,
                                        String popType) {
        onActivePopEvent(context, activeDialogId, source, show, buttonType, popType, null);
    }

    public static void onActivePopFailEvent(Context context, String activeDialogId,
                                            String source, String errorCode, String buttonType,
                                            String activeDialogUrl) {
        onActivePopEvent(context, activeDialogId, source, "fail", errorCode, buttonType, activeDialogUrl);
    }

    /**
     * "unique_id", "scene" and "value" are always put. type, popType and the URL are put only when
     * non-empty, so null and "" behave the same. The map is logged before onEvent adds "__user__",
     * so the log line lacks the user id.
     */
    public static void onActivePopEvent(Context context, String activeDialogId,
                                        String source, String show, String buttonType,
                                        String popType, String activeDialogUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("unique_id", activeDialogId);
        map.put("scene", source);
        map.put("value", show);
        if (!TextUtils.isEmpty(buttonType)) {
            map.put("type", buttonType);
        }
        if (!TextUtils.isEmpty(popType)) {
            map.put("popType", popType);
        }
        if (!TextUtils.isEmpty(activeDialogUrl)) {
            // The single-argument URLEncoder.encode uses the platform default charset. For
            // example, "a b/c" becomes "a+b%2Fc". FinderEventsManager later receives the raw,
            // unencoded URL.
            String url = URLEncoder.encode(activeDialogUrl);
            map.put("active_dialog_url", url);
        }
        LivingLog.debug("ActiveDialogPopManager", "onevent " + map);
        onEvent(context, "popup_show_log", map);
        // Runs after the analytics event has been sent. It gets the raw arguments, not the map.
        FinderEventsManager.onPopupShow(source, show, buttonType, activeDialogId, activeDialogUrl);
    }

    /**
     * Records the chosen share channel for a locally recorded video.
     */
    public static void onCommonRecordShareClick(Context context, String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        EventAgentWrapper.onEvent(context, "local_record_video_share_button_click",
                map);
    }

    /**
     * The success counterpart of onCommonRecordShareClick, with the same single channel attribute.
     */
    public static void onCommonRecordShareSuccessClick(Context context, String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        EventAgentWrapper.onEvent(context, "local_record_video_share_success",
                map);
    }

    /**
     * A null or empty type sends nothing; TextUtils.isEmpty alone already covers both cases.
     */
    public static void onSeffectsAppear(Context context, String type) {
        if (type == null) return;
        if (TextUtils.isEmpty(type)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        EventAgentWrapper.onEvent(context, "bing_seffects_appear_success", map);
    }

    /**
     * Records a snapshot click with the live id and the uid argument.
     */
    public static void onSnapshotClick(Context context, String liveId, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("uid", uid);
        EventAgentWrapper.onEvent(context, "snapshot_btn_click", map);
    }

    /**
     * No event is sent without a live id; an empty or null liveId returns early.
     */
    public static void onFaceLiftOpen(Context context, String liveId) {
        if (TextUtils.isEmpty(liveId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        EventAgentWrapper.onEvent(context, "facelift_open_event", map);
    }

    /**
     * The slider methods for face, beauty, dayan and nenfu share this shape: they skip empty live
     * ids and send the action under "value".
     */
    public static void onFaceLiftSliderClick(Context context, String liveId, String action) {
        if (TextUtils.isEmpty(liveId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("value", action);
        EventAgentWrapper.onEvent(context, "facelift_slider_click_event", map);
    }

    public static void onBeautyLiftSliderClick(Context context, String liveId, String action) {
        if (TextUtils.isEmpty(liveId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("value", action);
        EventAgentWrapper.onEvent(context, "beautylift_slider_click_event", map);
    }

    public static void onDayanLiftSliderClick(Context context, String liveId, String action) {
        if (TextUtils.isEmpty(liveId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("value", action);
        EventAgentWrapper.onEvent(context, "dayanlift_slider_click_event", map);
    }

    /**
     * String.valueOf turns a null tid into the text "null".
     */
    public static void onRewardTopicEvent(Context context, String tid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(tid));
        EventAgentWrapper.onEvent(context, "reward_topic_click", map);
    }

    public static void onNormalTopicEvent(Context context, String tid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(tid));
        EventAgentWrapper.onEvent(context, "normal_topic_click", map);
    }

    /**
     * The caller supplies the event id, and only the channel is attached.
     */
    public static void onPublishVideoShareClick(Context context, String event, String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        EventAgentWrapper.onEvent(context, event, map);
    }

    /**
     * Records one selected topic; onSelectTotalTopicStat sends the overall selection separately.
     */
    public static void onSelectTopicStat(Context context, String topic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("topic", topic);
        EventAgentWrapper.onEvent(context, "local_record_video_select_topic", map);

    }

    /**
     * String.valueOf turns a null totalTopic into "null".
     */
    public static void onSelectTotalTopicStat(Context context, String totalTopic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("totalTopic", String.valueOf(totalTopic));
        EventAgentWrapper.onEvent(context, "local_record_video_total_select_topic",
                map);

    }

    public static void onNenfuLiftSliderClick(Context context, String liveId, String action) {
        if (TextUtils.isEmpty(liveId)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        map.put("value", action);
        EventAgentWrapper.onEvent(context, "nenfulift_slider_click_event", map);
    }

    /**
     * Uses "unknown" as the page when the caller has none.
     */
    public static void onFeedActionEvent(Context context, String content, String result, String message) {
        onFeedActionEvent(context, content, result, message, "unknown");
    }

    /**
     * The event id is "feed_list_action_" followed by content. For example, content "like" gives
     * "feed_list_action_like". result goes under "contentType", message under "relateId", and from
     * under "page".
     */
    public static void onFeedActionEvent(Context context, String content, String result, String message, String from) {
        String eventId = String.format("feed_list_action_%s", content);
        HashMap<String, String> map = new HashMap<>();
        map.put("contentType", result);
        map.put("relateId", message);
        map.put("page", from);
        EventAgentWrapper.onEvent(context, eventId, map);
    }

    /**
     * The int index is sent under "type", and the type string under "tag".
     */
    public static void onFeedCoverClick(Context context, String type, int index, String feeId) {
        EventAgentWrapper.onEvent(context, "feed_cover_click", new EasyMap("relateid", feeId).add("type", String.valueOf(index)).add("tag", type));
    }

    /**
     * The same key layout as onFeedCoverClick, but the parameter order differs, with index before
     * feeId.
     */
    public static void onFeedBrowseEvent(Context context, int index, String feeId, String type) {
        EventAgentWrapper.onEvent(context, "feed_browse", new EasyMap("relateid", feeId).add("type", String.valueOf(index)).add("tag", type));
    }

    /**
     * Sends the author uid, the index under "type", and the feed id under "relateid".
     */
    public static void onFeedShareClick(Context context, String uid, int index, String feeId) {
        EventAgentWrapper.onEvent(context, "feed_share_click", new EasyMap("authorId", uid).add("type", String.valueOf(index)).add("relateid", feeId));
    }

    /**
     * The tag id goes under "topic" and the tag name under "tag".
     */
    public static void onFeedTagClick(Context context, String feeId, int index, String tagId, String tagName) {
        EventAgentWrapper.onEvent(context, "feed_tag_click", new EasyMap("relateid", feeId).add("type", String.valueOf(index)).add("tag", tagName).add("topic", tagId));
    }

    /**
     * Unlike the other feed methods, the index goes under "position".
     */
    public static void onFeedImageBrowse(Context context, String feeId, int index) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateid", feeId);
        map.put("position", String.valueOf(index));
        EventAgentWrapper.onEvent(context, "trends_picture_click", map);
    }

    /**
     * The four IM picture methods share one layout; only the Events constant that names the event
     * differs. useTime goes under "time".
     */
    public static void onImPictureThumbnail(Context context, String size, String useTime, String province, String city, String signTime, String downloadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", useTime);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", signTime);
        map.put("downloadtime", downloadTime);
        EventAgentWrapper.onEvent(context, Events.IM_PICTURE_THUMBNAIL, map);
    }

    /**
     * The same layout, under the original-picture event constant.
     */
    public static void onImPictureOriginal(Context context, String size, String useTime, String province, String city, String signTime, String downloadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", useTime);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", signTime);
        map.put("downloadtime", downloadTime);
        EventAgentWrapper.onEvent(context, Events.IM_PICTURE_ORIGINAL, map);
    }

    /**
     * The same layout, under the newer thumbnail event constant.
     */
    public static void onImPictureThumbnailNew(Context context, String size, String useTime, String province, String city, String signTime, String downloadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", useTime);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", signTime);
        map.put("downloadtime", downloadTime);
        EventAgentWrapper.onEvent(context, Events.IM_PICTURE_THUMBNAIL_NEW, map);
    }

    /**
     * The same layout, under the newer original-picture event constant.
     */
    public static void onImPictureOriginalNew(Context context, String size, String useTime, String province, String city, String signTime, String downloadTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", useTime);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", signTime);
        map.put("downloadtime", downloadTime);
        EventAgentWrapper.onEvent(context, Events.IM_PICTURE_ORIGINAL_NEW, map);
    }

    /**
     * "length" is l divided by 1000 with integer division, so the remainder is dropped. For
     * example, 12999 becomes "12". count goes under "maxProcess".
     */
    public static void onFeedVideoAutoPlayTime(Context context, String feedId, int count, long l) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateid", feedId);
        map.put("maxProcess", String.valueOf(count));
        map.put("length", String.valueOf(l / 1000));
        EventAgentWrapper.onEvent(context, "trends_video_autoplaytime", map);
    }

    /**
     * Records a push click with channel, type, trace id, cast id and content. onClientPushReceived
     * uses the same layout.
     */
    public static void onClientPushClick(Context context, String channel, String type, String traceID, String cast_id, String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("type", type);
        map.put("traceID", traceID);
        map.put("cast_id", cast_id);
        map.put("content", content);
        EventAgentWrapper.onEvent(context, "client_push_click", map);
    }

    /**
     * The receive counterpart of onClientPushClick, with the same five keys.
     */
    public static void onClientPushReceived(Context context, String channel, String type, String traceID, String cast_id, String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("type", type);
        map.put("traceID", traceID);
        map.put("cast_id", cast_id);
        map.put("content", content);
        EventAgentWrapper.onEvent(context, "client_push_received", map);
    }

    /**
     * The int type is sent under "from", and the related id under "relatedId".
     */
    public static void onShareFailed(Context context, String channel, String relateId, int type, String errCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", relateId);
        map.put("from", String.valueOf(type));
        map.put("errCode", errCode);
        EventAgentWrapper.onEvent(context, "share_content_failed", map);
    }

    /**
     * The same as onShareFailed, without the error code.
     */
    public static void onShareCancel(Context context, String channel, String relateId, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", relateId);
        map.put("from", String.valueOf(type));
        EventAgentWrapper.onEvent(context, "share_content_cancel", map);
    }

    /**
     * String.valueOf turns a null textMD5 into "null". The other values are stored as given, with
     * feedType under "type".
     */
    public static void onShareSuccess(Context context, String channel, String relateId, int type,
                                      String textMD5, String page, String feedType, String originLiveId, String originAuthorId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", relateId);
        map.put("from", String.valueOf(type));
        map.put("textMD5", String.valueOf(textMD5));
        map.put("page", page);
        map.put("type", feedType);
        map.put("origin_liveid", originLiveId);
        map.put("origin_authorid", originAuthorId);
        EventAgentWrapper.onEvent(context, "share_content_success", map);
    }

    /**
     * The Context parameter is named from, and the id argument goes under the "from" key.
     */
    public static void onPlayPengPengIDVideo(Context from, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", id);
        EventAgentWrapper.onEvent(from, "video_play_success", map);
    }

    public static void superFeedBrowse(Context context, String tagName, String recordId, String authorId, boolean superAd) {
        try {
            // tagname gets the "super_tag_" prefix only when superAd is true, tagName is non-null
            // and it is not already prefixed. For example, "dance" becomes "super_tag_dance",
            // "super_tag_dance" stays unchanged, and a null tagName becomes "null". Any exception
            // is caught and discarded, so a failure drops the event without notice.
            EventAgentWrapper.onEvent(context, Events.SUPER_FEED_BROWSE, new EasyMap("tagname", String.valueOf(superAd && tagName != null && !tagName.startsWith("super_tag_") ? "super_tag_" + tagName : tagName)).add("liveid", String.valueOf(recordId)).add("authorId", String.valueOf(authorId)));
        } catch (Exception e) {
        }
    }

    /**
     * Records the id under "from". The event id string is used exactly as written, including its
     * trailing characters.
     */
    public static void startMakingIDVideo(Context from, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", id);
        EventAgentWrapper.onEvent(from, "start_making_video  ", map);
    }

    /**
     * Affects only events sent after the call; no earlier event is resent.
     */
    public static void setAbTestTag(AbTestTag abTestTag) {
        EventAgentWrapper.abTestTag = abTestTag;
    }

    public static void superTagLiveClick(Context context, String tagName, String recordId, String authorId, boolean superAd) {
        try {
            // The same tagname rule and exception handling as superFeedBrowse, under a different
            // event constant.
            EventAgentWrapper.onEvent(context, Events.SUPER_TAG_LIVE_CLICK, new EasyMap("tagname", String.valueOf(superAd && tagName != null && !tagName.startsWith("super_tag_") ? "super_tag_" + tagName : tagName)).add("liveid", String.valueOf(recordId)).add("authorId", String.valueOf(authorId)));
        } catch (Exception e) {
        }
    }

    public static void superJoinClick(Context context, String tagName, boolean superAd) {
        // Unlike superFeedBrowse, this adds the prefix whenever superAd is true. An already
        // prefixed "super_tag_x" becomes "super_tag_super_tag_x", and a null tagName becomes
        // "super_tag_null".
        EventAgentWrapper.onEvent(context, Events.SUPER_JOIN_CLICK, new EasyMap("tagname", String.valueOf(superAd ? "super_tag_" + tagName : tagName)));
    }

    public static void tagAdClick(Context context, String tagName, boolean superAd) {
        // Uses the same unconditional prefix rule as superJoinClick.
        EventAgentWrapper.onEvent(context, Events.TAG_AD_CLICK, new EasyMap("tagname", String.valueOf(superAd ? "super_tag_" + tagName : tagName)));
    }

    /**
     * Sends both long values as decimal strings, with playEndTimeMs under "watchTime".
     * String.valueOf turns a null recordId into "null".
     */
    public static void onReplayWatchTimeEvent(Context context, long playBeginTimeMs, long playEndTimeMs, String recordId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", String.valueOf(playBeginTimeMs));
        map.put("watchTime", String.valueOf(playEndTimeMs));
        map.put("replayid", String.valueOf(recordId));
        onEvent(context, "replay_watch_time_event", map);
    }

    /**
     * The same as the shorter overload, plus the tag and its int position.
     */
    public static void onReplayWatchTimeEvent(Context context, long playBeginTimeMs, long playEndTimeMs, String recordId, String ext_tag, int ext_tag_position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", String.valueOf(playBeginTimeMs));
        map.put("watchTime", String.valueOf(playEndTimeMs));
        map.put("replayid", String.valueOf(recordId));
        map.put("tag", ext_tag);
        map.put("tagPosition", String.valueOf(ext_tag_position));
        onEvent(context, "replay_watch_time_event", map);
    }

    /**
     * Reports the live id as push action 1 through sendPushEvent.
     */
    public static void onLiveMessageReceived(Context context, int liveId) {
        sendPushEvent(context, liveId, 1);
    }

    public static void onLiveMessageDisplayed(Context context, Intent intent) {
        // Reads the int extra, defaulting to 0. An absent extra and a real id of 0 look the same,
        // and neither is reported. A null intent throws NullPointerException.
        int liveId = intent.getIntExtra("live_message_live_id", 0);
        if (liveId != 0) {
            sendPushEvent(context, liveId, 2);
        }
    }

    /**
     * A direct pass-through to QHStatAgent; no user id is added and context is not checked for
     * null.
     */
    public static void onPushEvent(Context context, String message, int action, String message2) {
        QHStatAgent.onPushEvent(context, message, action, message2);
    }

    /**
     * A lifecycle pass-through to the agent, with no null check.
     */
    public static void onResume(Context context) {
        QHStatAgent.onResume(context);
    }

    public static void onPause(Context context) {
        QHStatAgent.onPause(context);
    }

    /**
     * Delegates with whichPage false. Its tagPosition argument fills the other overload's
     * hotPosition, so it ends up under "hot_position".
     */
    public static void onLivingWatchTimeEvent(Context context, String from, long low, long v, String id, String tag, int position, String al, int tagPosition, String tag_name, String tjdot) {
        onLivingWatchTimeEvent(context, from, low, v, id, tag, position, al, tagPosition, tag_name, tjdot, false);
    }

    /**
     * "which" is set to "outerfreegift" only when whichPage is true. position goes under
     * "tagPosition", hotPosition under "hot_position", and al under "authorId".
     */
    public static void onLivingWatchTimeEvent(Context context, String from, long low, long v, String id, String tag, int position, String al, int hotPosition, String tag_name, String tjdot, boolean whichPage) {
        HashMap<String, String> map = new HashMap<>();
        if (whichPage) {
            map.put("which", "outerfreegift");
        }
        map.put("startTime", String.valueOf(low));
        map.put("watchTime", String.valueOf(v));
        map.put("liveid", id);
        map.put("tag", tag);
        map.put("tag_name", tag_name);
        map.put("tagPosition", String.valueOf(position));
        map.put("from", from);
        map.put("authorId", al);
        map.put("hot_position", String.valueOf(hotPosition));
        map.put("tjdot", tjdot);
        onEvent(context, "living_watch_time_event", map);
    }

    /**
     * Records the screen that asked for the location permission.
     */
    public static void onLocationPermissionRequest(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        onEvent(context, "location_permission", map);
    }

    public static void onVideoTabClick(Context context, int position, String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        map.put("position", String.valueOf(position));
        EventAgentWrapper.onEvent(context, "video_tab_click", map);
    }

    /**
     * The int position is sent under the one-letter key "p". onBannerClickEvent uses the same
     * layout.
     */
    public static void onBannerShowEvent(Context context, String target, String tag, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("target", target);
        map.put("tag", tag);
        map.put("p", String.valueOf(position));
        EventAgentWrapper.onEvent(context, "banner_show", map);
    }

    public static void onBannerClickEvent(Context context, String target, String tag, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("target", target);
        map.put("tag", tag);
        map.put("p", String.valueOf(position));
        EventAgentWrapper.onEvent(context, "banner_click", map);
    }

    /**
     * A null or empty type sends nothing. Finder gets the map after onEvent, so the map includes
     * "__user__".
     */
    public static void onEntranceExposureEvent(Context context, String type) {
        if (type == null) return;
        if (TextUtils.isEmpty(type)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("from", type);
        EventAgentWrapper.onEvent(context, "entrance_exposure_firstrecharge", map);
        Finder.onEvent("entrance_exposure_firstrecharge", map);
    }

    /**
     * The caller supplies the event id. continuity is sent under "continuous".
     */
    public static void onClickCheckinEvent(Context context, String clickEvent, String continuity, String total) {
        HashMap<String, String> map = new HashMap<>();
        map.put("continuous", continuity);
        map.put("total", total);
        EventAgentWrapper.onEvent(context, clickEvent, map);
    }

    public static void onClickBuySuccessEvent(Context context, String from, String type, String price_amount, String countdown) {
        // Nothing is sent without a type. A null from becomes "", while a null price or countdown
        // is kept as null. Finder receives the map after onEvent has added "__user__".
        if (type == null) return;
        if (TextUtils.isEmpty(type)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from != null ? from : "");
        map.put("type", type);
        map.put("price_amount", price_amount);
        map.put("countdown", countdown);
        EventAgentWrapper.onEvent(context, "buy_success", map);
        Finder.onEvent("buy_success", map);
    }

    public static void onPaymentBannerClick(Context context, String activityId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_id", activityId);
        EventAgentWrapper.onEvent(context, "payment_banner_click", map);
    }

    public static void onProomLinkWindowClick(Context context, String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        EventAgentWrapper.onEvent(context, "publicroom_linkwindow", map);
    }

    /**
     * Maps 1, 2 and 3 to "standard", "free" and "fm". Any other value leaves out "model", but the
     * event is still sent.
     */
    public static void onProomLinkApply(Context context, int model) {
        HashMap<String, String> map = new HashMap<>();
        if (model == 1) {
            map.put("model", "standard");
        } else if (model == 2) {
            map.put("model", "free");
        } else if (model == 3) {
            map.put("model", "fm");
        }
        EventAgentWrapper.onEvent(context, "publicroom_apply_link", map);
    }

    /**
     * An attribute-less event through the two-argument onEvent.
     */
    public static void onProomMoreClick(Context context) {
        EventAgentWrapper.onEvent(context, "publicroom_more");
    }

    /**
     * Shares the "living_watch_time_event" id with onLivingWatchTimeEvent. Room watches are told
     * apart by the publicroom_* keys. isCommonlyEnter true gives "common" and false gives
     * "author".
     */
    public static void onProomWatchTimeEvent(Context context, String from, long low, long v,
                                             String id, String tag, int position, String al,
                                             int hotPosition ,
                                             String publicroomMode ,
                                             boolean isCommonlyEnter,
                                             String publicroomid,
                                             String pubauthorid
            ,String tjdot) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", String.valueOf(low));
        map.put("watchTime", String.valueOf(v));
        map.put("liveid", id);
        map.put("tag", tag);
        map.put("tagPosition", String.valueOf(position));
        map.put("from", from);
        map.put("authorId", al);
        map.put("hot_position", String.valueOf(hotPosition));
        map.put("publicroom_enter", isCommonlyEnter ? "common" : "author");
        map.put("publicroom_mode",publicroomMode);
        map.put("publicroomid",publicroomid);
        map.put("pubauthorid",pubauthorid);
        map.put("tjdot", tjdot);
        EventAgentWrapper.onEvent(context, "living_watch_time_event", map);
    }
    public static void onMusicBtnEvent(Context context) {
        EventAgentWrapper.onEvent(context, Events.MUSIC_BTN);
    }
    public static void onMusicPlayEvent(Context context,String singId){
        HashMap<String, String> map = new HashMap<>();
        map.put("songid", singId);
        EventAgentWrapper.onEvent(context, Events.MUSIC_PLAY,map);
    }
    /**
     * The duration is turned into a string by concatenation, so 30 becomes "30".
     */
    public static void onSingerSing(Context context, String source, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        map.put("dur", "" + duration);
        EventAgentWrapper.onEvent(context, "k_singer_singing", map);
    }
    public static void onHideCommentBtnEvent(Context context){
        EventAgentWrapper.onEvent(context, Events.HIDE_COMMENT_BTN);
    }
    public static void onShowCommentBtnEvent(Context context){
        EventAgentWrapper.onEvent(context, Events.SHOW_COMMENT_BTN);
    }

    /**
     * A pass-through for a caller-built map and event id. The caller's map gains "__user__".
     */
    public static void onTinkerFailedEvent(Context context,String event,HashMap<String,String> map){
        EventAgentWrapper.onEvent(context, event,map);
    }
    /**
     * Converts the int id to its decimal string and passes the action code unchanged.
     */
    private static void sendPushEvent(Context context, int id, int action) {
        QHStatAgent.onPushEvent(context, String.valueOf(id), action);
    }

    public static void localClickEnter(Context context) {
        EventAgentWrapper.onEvent(context, Events.LOCAL_CLICK_ENTER);
    }

    public static void localEnterClickLocal(Context context) {
        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_CLICK_LOCAL);
    }

    public static void localEnterClickCity(Context context) {
        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_CLICK_CITY);
    }

    /**
     * The int position goes under "from", and sn under "traceID". onEnterFromNotification uses the
     * same layout.
     */
    public static void onDisplayNotification(Context context, int position, String sn, String batch) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(position));
        map.put("traceID", sn);
        map.put("batch", batch);
        onEvent(context, "display_notification", map);
    }

    /**
     * The same layout as onDisplayNotification, under the "enter_from_notification" event id.
     */
    public static void onEnterFromNotification(Context context, int position, String sn, String batch) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(position));
        map.put("traceID", sn);
        map.put("batch", batch);
        onEvent(context, "enter_from_notification", map);
    }

    /**
     * The same as the other notification events, without the batch.
     */
    public static void onReceiveNotification(Context context, int position, String sn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(position));
        map.put("traceID", sn);
        onEvent(context, "receive_notification", map);
    }

    public static void onUriJump(Context context, Uri uri) {
        // A null uri sends nothing. "uri" and "path" are put first, and then every query parameter
        // is copied under its own name. For example, the query id=5&from=push adds id 5 and from
        // push. A parameter named uri or path overwrites those entries, and a repeated parameter
        // keeps only its first value. An opaque URI makes getQueryParameterNames throw
        // UnsupportedOperationException.
        if (uri == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("uri", uri.toString());
        map.put("path", uri.getPath());
        Set<String> keys = uri.getQueryParameterNames();
        if (keys != null) {
            for (String key : keys) {
                map.put(key, uri.getQueryParameter(key));
            }
        }
        onEvent(context, "uri_jump", map);
    }

    /**
     * The int rank is sent as a decimal string under "viewerRank".
     */
    public static void onFeipingOpen(Context context, String liveId, String uid, String viewerId, int viewerRank) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveId);
        map.put("uid", uid);
        map.put("viewerID", viewerId);
        map.put("viewerRank", String.valueOf(viewerRank));
        onEvent(context, "record_feiping_open", map);
    }

    /**
     * The same as onFeipingOpen, plus the int type under "piaopingType".
     */
    public static void onRecordFeipingSend(Context context, String liveId, String uid, String viewerId, int viewerRank, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveId);
        map.put("uid", uid);
        map.put("viewerID", viewerId);
        map.put("viewerRank", String.valueOf(viewerRank));
        map.put("piaopingType", String.valueOf(type));
        onEvent(context, "record_feiping_send", map);
    }

    public static void onFlyViewClick(Context context, int type, String liveId, String uid, String viewerId) {
        String eventName = null;
        // FLY_VIEW_CLICK_LIVE selects the host event and FLY_VIEW_CLICK_WATCH selects the viewer
        // event. Any other type leaves eventName null, and the method returns.
        switch (type) {
            case FLY_VIEW_CLICK_LIVE:
                eventName = "record_host_click_feiping";
                break;
            case FLY_VIEW_CLICK_WATCH:
                eventName = "record_viewer_click_feiping";
                break;
        }
        if (eventName == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveId);
        map.put("uid", uid);
        map.put("viewerID", viewerId);
        onEvent(context, eventName, map);
    }

    /**
     * Records a comment block with the live id, uid and viewer id.
     */
    public static void onRecordCommentsBlock(Context context, String liveId, String uid, String viewerId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveId);
        map.put("uid", uid);
        map.put("viewerID", viewerId);
        onEvent(context, "record_comments_block", map);
    }

    /**
     * The liveId argument is stored under "uid".
     */
    public static void onRecordAddBlacklist(Context context, String liveId, String viewerId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", liveId);
        map.put("viewerID", viewerId);
        onEvent(context, "record_add_blacklist", map);
    }

    /**
     * Calls QHStatAgent directly with upload level L9. There is no app key, no AbTestTag and no
     * "__user__" entry, and no null check on context.
     */
    public static void onDIDEvent(Context context, String did) {
        HashMap<String, String> map = new HashMap<>();
        map.put("did", did);
        QHStatAgent.onEvent(context, "did_event", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
    }

    /**
     * Sent the same direct way as onDIDEvent, with level L9.
     */
    public static void onSMEvent(Context context, String sm) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sm", sm);
        QHStatAgent.onEvent(context, "sm_event", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
    }

    /**
     * A two-pair helper call. The timestamp is sent as its decimal string.
     */
    public static void onBarEnter(Context context, String userid, long timestamp) {
        onEvent(context, "enter_bar", "userid", userid, "time", String.valueOf(timestamp));
    }

    public static void onBarExit(Context context, int from) {
        onEvent(context, "close_bralefen_bar", "from", String.valueOf(from));
    }

    /**
     * Both ints are sent as decimal strings.
     */
    public static void onBarTopic(Context context, int from, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        map.put("result", String.valueOf(result));
        onEvent(context, "click_topic_bar", map);
    }

    /**
     * Records the game id and the int result.
     */
    public static void onBarGameInvite(Context context, String game, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", game);
        map.put("result", String.valueOf(result));
        onEvent(context, "click_invitation_game", map);
    }

    /**
     * The cheers and drink invites share the same three keys, under different event ids.
     */
    public static void onBarCheersInvite(Context context, String from, String id, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", from);
        map.put("inviteid", id);
        map.put("result", String.valueOf(result));
        onEvent(context, "pop_cheers_chatpage", map);
    }

    public static void onBarDrinkInvite(Context context, String from, String id, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("inviteid", id);
        map.put("uid", from);
        map.put("result", String.valueOf(result));
        onEvent(context, "pop_drink_chatpage", map);
    }

    /**
     * Records the selected gift id.
     */
    public static void selectGiftId(Context context, String giftId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("giftid", giftId);
        onEvent(context, "select_giftid", map);
    }

    /**
     * Records the category id and page number as given.
     */
    public static void showGiftCatePageNum(Context context, String type, String pageNum) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cateid", type);
        map.put("pagenum", pageNum);
        onEvent(context, "show_gift_cate_pagenum", map);
    }

    public static void clickGiftCate(Context context, String cateId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cateid", cateId);
        onEvent(context, "click_gift_cate", map);
    }

    /**
     * Stores the URL unencoded under a key named after the event.
     */
    public static void activityLabelViewClickUrl(Context context, String activityUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_label_view_click_url", activityUrl);
        onEvent(context, "activity_label_view_click", map);
    }

    /**
     * The int type is sent under "from".
     */
    public static void onShareForward(Context context, String relatedId, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relatedId", relatedId);
        map.put("from", String.valueOf(type));
        onEvent(context, Events.SHARE_FORWARD, map);
    }

    /**
     * Uses the same event id as onAuthorShareClick, but sends "page" instead of "liveId".
     */
    public static void onShareButtonClick(Context context, String from) {
        onEvent(context, "share_button_click", new EasyMap("page", from));
    }

    public static void onShareDistrict(Context context, String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("share", status);
        onEvent(context, "live_anchor_local_share", map);
    }

    /**
     * The count is sent as the numeric value of a timed event, so it carries no attributes and no
     * user id.
     */
    public static void recordVideosWatchCount(Context context, int time) {
        onTimeEvent(context, "video_square_number", time);
    }

    /**
     * feedBackTime is stored under "uid" and stag under "from".
     */
    public static void recordVideoWatchTime(Context context, String tag, String watchTime, String feeId, String authorId, String feedBackTime, String stag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_type", tag);
        map.put("videoid", feeId);
        map.put("authorid", authorId);
        map.put("uid", feedBackTime);
        map.put("video_watch_time", watchTime);
        map.put("from", stag);
        onEvent(context, "video_play_success", map);
    }

    public static void onHardRecorderFailed(Context context, String message) {
        HashMap<String, String> map = new HashMap<>();
        // "device" joins brand and model with "--". For example, brand Acme and model X1 give
        // "Acme--X1". CODENAME is "REL" on release builds. The message argument is sent under
        // "appver".
        CharSequence device = TextUtils.concat(Build.BRAND, "--", Build.MODEL);
        map.put("device", device.toString());
        map.put("rom", Build.MANUFACTURER);
        map.put("romver", Build.VERSION.CODENAME);
        map.put("appver", message);
        EventAgentWrapper.onEvent(context, "hard_recorder_fail", map);
    }

    /**
     * Records the user and item ids of a backpack item use.
     */
    public static void sendBackpackSuccess(Context context, String uid, String itemId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", uid);
        map.put("itemID", itemId);
        onEvent(context, "item_use_success", map);
    }

    /**
     * The package and activity names are sent under "title" and "msg".
     */
    public static void sendBackpackCancel(Context context, String uid, String itemId, String packageName, String activityName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", uid);
        map.put("itemID", itemId);
        map.put("title", packageName);
        map.put("msg", activityName);
        onEvent(context, "item_use_cancel", map);
    }

    /**
     * The title argument is sent under "errmsg".
     */
    public static void sendBackpackFail(Context context, String uid, String itemId, String errcode, String title) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", uid);
        map.put("itemID", itemId);
        map.put("errcode", errcode);
        map.put("errmsg", title);
        onEvent(context, "item_use_failed", map);
    }

    /**
     * The six gender methods each send one attribute-less Events constant through the two-argument
     * onEvent.
     */
    public static void enterGenderAll(Context context) {
        onEvent(context, Events.ENTER_GENDER_ALL);
    }

    public static void enterGenderFemale(Context context) {
        onEvent(context, Events.ENTER_GENDER_FEMALE);
    }

    public static void enterGenderMale(Context context) {
        onEvent(context, Events.ENTER_GENDER_MALE);
    }

    public static void selectGenderAll(Context context) {
        onEvent(context, Events.SELECT_GENDER_ALL);
    }

    public static void selectGenderFemale(Context context) {
        onEvent(context, Events.SELECT_GENDER_FEMALE);
    }

    public static void selectGenderMale(Context context) {
        onEvent(context, Events.SELECT_GENDER_MALE);
    }

    public static void sunshinetaskIconShow(Context context) {
        EventAgentWrapper.onEvent(context, Events.SUNSHINE_TASK_ICON_SHOW);
    }

    /**
     * String.valueOf turns a null tab name into "null".
     */
    public static void onHomeTabClickEvent(Context context, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tabname", String.valueOf(text));
        EventAgentWrapper.onEvent(context, "home_tab_click", map);
    }

    public static void sunshinetaskIconClick(Context context) {
        EventAgentWrapper.onEvent(context, Events.SUNSHINE_TASK_ICON_CLICK);
    }

    public static void onTagBannerItemClick(Context context) {
        onEvent(context, "tag_banner_item_click");
    }

    public static void onShowLiveLargeSubtitle(Context context) {
        onEvent(context, "big_subtitles_live");
    }

    public static void onTagButtonClick(Context context, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", text);
        onEvent(context, "tag_button_click", map);
    }

    /**
     * The boolean is sent as "true" or "false" and the ints as decimal strings.
     */
    public static void onHotTwoColumnItemClick(Context context, String relateid, int type, boolean isRecommand, int position) {
        EventAgentWrapper.onEvent(context, "hot_two_column_click", new EasyMap("relateid", relateid).add("type", String.valueOf(type)).add("isRecommand", String.valueOf(isRecommand)).add("position", String.valueOf(position)));
    }

    /**
     * The amount and location are sent as decimal strings. The location goes under "position" and
     * flag under "tjdot".
     */
    public static void onGiftSendSucess(Context context, String giftId, long price_amount, String liveId, String authorId, String from, int location, String flag) {
        EventAgentWrapper.onEvent(context, "gift_send_succ", new EasyMap("giftid", giftId).add("amount", String.valueOf(price_amount)).add("from", from).add("liveId", liveId).add("authorId", authorId).add("position", String.valueOf(location)).add("tjdot", flag));
    }

    /**
     * The tab name is sent under "tag", next to its int position.
     */
    public static void onLiveTabClick(Context context, int position, String tab) {
        EventAgentWrapper.onEvent(context, "live_tab_click", new EasyMap("tag", tab).add("position", String.valueOf(position)));
    }

    /**
     * A one-pair helper call that stores the action under "page".
     */
    public static void onVideoTabAd(Context context, String action) {
        EventAgentWrapper.onEvent(context, "video_tab_ad", "page", action);
    }

    /**
     * The tab and video browse events record the furthest position as "maxBrowsePosition".
     */
    public static void onLiveTabBrowse(Context context, String tab, int position) {
        EventAgentWrapper.onEvent(context, "live_tab_browse", new EasyMap("tag", tab).add("maxBrowsePosition", String.valueOf(position)));
    }

    public static void onVideoTabBrowse(Context context, String tab, int position) {
        EventAgentWrapper.onEvent(context, "video_tab_browse", new EasyMap("tag", tab).add("maxBrowsePosition", String.valueOf(position)));
    }

    public static void onViewBrowseCount(Context context, String tag, int time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        // Goes through onTimeEvent, so the tag is sent with the time value but without "__user__".
        onTimeEvent(context, "view_browse_count", map, time);
    }

    public static void onPayment(Context context, Events.PaymentChannel channel, Events.PaymentStatus status) {
        // A null channel or status sends nothing. Otherwise the enum constant names are sent, for
        // example the name of the PaymentStatus constant as written in Events.
        if (channel == null || status == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel.name());
        map.put("status", status.name());
        EventAgentWrapper.onEvent(context, Events.PAYMENT, map);
    }

    public static void slideLivingroom(Context context, double distance, String relateid) {
        HashMap<String, String> map = new HashMap<>();
        // "relateid" is left out when empty. The distance uses String.valueOf(double), so 2.5
        // gives "2.5" and 3 gives "3.0".
        if (!TextUtils.isEmpty(relateid)) {
            map.put("relateid", relateid);
        }
        map.put("distance", String.valueOf(distance));

        onEvent(context, Events.SLIDE_LIVINGROOM, map);
    }

    public static void localBrowseData(Context context, int nearby, String nearby_count, int unknow, String unknow_count, int recommend, String recommend_count) {
        HashMap<String, String> map = new HashMap<>();
        // Appending "" turns the int counts into decimal strings and a null string count into
        // "null".
        map.put("nearby_data", nearby + "");
        map.put("unknow_data", unknow + "");
        map.put("recommend_data", recommend + "");
        map.put("nearby_data_count", nearby_count + "");
        map.put("unknow_data_count", unknow_count + "");
        map.put("recommend_data_count", recommend_count + "");
        EventAgentWrapper.onEvent(context, Events.LOCAL_BROWSE_DATA, map);
    }

    /**
     * The same as slideLivingroom, but the float is joined with "", so 1.5f becomes "1.5".
     */
    public static void localEnterLivingroom(Context context, float distance, String relateid) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(relateid)) {
            map.put("relateid", relateid);
        }
        map.put("distance", distance + "");

        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_LIVINGROOM, map);
    }

    // HashMap that allows chained puts
    public static class EasyMap extends HashMap<String, String> {
        /**
         * Seeds the map with its first entry so a map can be built inline in one expression.
         */
        public EasyMap(String key, String value) {
            super();
            put(key, value);
        }

        /**
         * Returns the same map, so calls can be chained. A repeated key overwrites the earlier
         * value.
         */
        public EasyMap add(String key, String value) {
            put(key, value);
            return this;
        }
    }

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TRACEID = "notification_traceid";
    public static final String NOTIFICATION_BATCH = "notification_batch";
    /**
     * The one map shared by giftSwitch and giftRepeatSend. It is initialised when the class loads,
     * before any static method can run. Each user clears it first, so it never holds entries from
     * more than one event at a time.
     */
    private static HashMap<String, String> giftParams = new HashMap<>();

    /**
     * The same character onClickEvent writes as a literal when joining its id. Changing this
     * constant does not change those ids.
     */
    public static final String NAME_DIVIDER = "_";
}
