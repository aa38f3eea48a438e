package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.base.BaseApplication;

/**
 * The app's settings, kept in the default shared preferences of the package
 * ("PACKAGE_preferences", the store PreferenceManagerLite also uses). Typed getters return the
 * given default when a key is missing; writes are applied at once in memory and saved in the
 * background. Named accessors below are the settings that screens keep.
 */
public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getDefaultSharedPreferences(BaseApplication.getContext());
    }

    // ---- typed values ----

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** Marks the key as done (true). */
    public static void setFlag(String key) {
        putBoolean(key, true);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void setFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** The text under key ("" when missing). */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    // ---- named settings ----

    /** The tip text of the "more" popup for this kind ("" until the server sends one). */
    /**
     * The safety tip shown at the top of a room's chat: the text that cloud control last stored
     * under its key "str_live_safe_tip_config".
     */
    public static String getSafeTip() {
        return getString("str_live_safe_tip_config");
    }

    public static String getMoreTips(String kind) {
        return getString("more_tips_" + kind);
    }

    public static void setShowMoreTips(boolean show) {
        putBoolean("show_more_tips", show);
    }

    public static boolean isFeipingOn() {
        return getBoolean("feiping_on", false);
    }

    public static void setFeipingOn(boolean on) {
        putBoolean("feiping_on", on);
    }

    /** Whether the user may send in the room of liveId and anchorId; true unless that room's "can_send" was stored off. */
    public static boolean canSend(String liveId, String anchorId) {
        return getBoolean("can_send_" + liveId + "_" + anchorId, true);
    }

    /** Whether a party-room link request for the host seat asks to take it as host ("use_host"). */
    public static boolean isProomUseHost() {
        return getBoolean("proom_use_host", false);
    }

    public static void setProomUseHost(boolean useHost) {
        putBoolean("proom_use_host", useHost);
    }

    public static boolean isFrontCamera() {
        return getBoolean("front_camera", true);
    }

    public static void setFrontCamera(boolean front) {
        putBoolean("front_camera", front);
    }

    public static boolean isGuessLikeShown() {
        return getBoolean("guess_like_shown", false);
    }

    public static void setGuessLikeShown(boolean shown) {
        putBoolean("guess_like_shown", shown);
    }

    public static boolean isGuessShown() {
        return getBoolean("guess_shown", false);
    }

    public static void setGuessShown(boolean shown) {
        putBoolean("guess_shown", shown);
    }

    public static boolean isLinkTipEnabled() {
        return getBoolean("link_tip_enabled", true);
    }

    public static void setLinkTipEnabled(boolean enabled) {
        putBoolean("link_tip_enabled", enabled);
    }

    public static boolean isPrepareLiveTipEnabled() {
        return getBoolean("prepare_live_tip_enabled", true);
    }

    public static void setPrepareLiveTipEnabled(boolean enabled) {
        putBoolean("prepare_live_tip_enabled", enabled);
    }

    public static boolean isShowPrepareLiveTip() {
        return getBoolean("show_prepare_live_tip", true);
    }

    public static void setShowPrepareLiveTip(boolean show) {
        putBoolean("show_prepare_live_tip", show);
    }

    /** The laboratory's magic lighting switch (LaboratorySettingItemView), off by default. */
    public static boolean isMagicLightingEffectOn() {
        return getBoolean("magic_lighting_effect", false);
    }

    public static void setMagicLightingEffectOn(boolean on) {
        putBoolean("magic_lighting_effect", on);
    }

    /** The laboratory's dancing effect switch (LaboratorySettingItemView), off by default. */
    public static boolean isDancingEffectOn() {
        return getBoolean("dancing_effect", false);
    }

    public static void setDancingEffectOn(boolean on) {
        putBoolean("dancing_effect", on);
    }

    public static boolean isFirstVisitMyTask() {
        return getBoolean("first_visit_my_task", true);
    }

    public static void setFirstVisitMyTask(boolean first) {
        putBoolean("first_visit_my_task", first);
    }

    public static boolean isNotShowAgainChecked() {
        return getBoolean("fast_gift_not_show_again", false);
    }

    public static void setNotShowAgain(boolean checked) {
        putBoolean("fast_gift_not_show_again", checked);
    }

    /** Remembers that sending this gift in this amount was confirmed. */
    public static void saveGiftConfirm(String giftId, int amount) {
        putBoolean("gift_confirm_" + giftId + "_" + amount, true);
    }

    public static boolean isGiftConfirmed(String giftId, int amount) {
        return getBoolean("gift_confirm_" + giftId + "_" + amount, false);
    }

    /**
     * The text a member's join line shows for where the member came from: the one stored under the
     * entry source ("join_from_text_" + new_join_from, else + join_from); empty when none is stored.
     */
    public static String getJoinFromText(String joinFrom, String newJoinFrom, String distance, int level, boolean isAnchor) {
        String key = android.text.TextUtils.isEmpty(newJoinFrom) ? joinFrom : newJoinFrom;
        if (android.text.TextUtils.isEmpty(key)) return "";
        String text = getString("join_from_text_" + key);
        return text == null ? "" : text;
    }

    public static String getPendingAtText() {
        return getString("pending_at_text");
    }

    public static void setPendingAtText(String text) {
        putString("pending_at_text", text);
    }

    /** When the start-live reminder was last shown (0 = never). */
    public static long getStartLiveRemindTime() {
        return prefs().getLong("start_live_remind_time", 0L);
    }

    public static void saveStartLiveRemindTime() {
        prefs().edit().putLong("start_live_remind_time", System.currentTimeMillis()).apply();
    }

    public static boolean hasClickedAddPreset() {
        return getBoolean("add_preset_clicked", false);
    }

    public static void markAddPresetClicked() {
        putBoolean("add_preset_clicked", true);
    }

    public static int getTaskTotalNum(String uid) {
        return getInt("task_total_num_" + uid, 0);
    }

    public static void setTaskTotalNum(String uid, int total) {
        prefs().edit().putInt("task_total_num_" + uid, total).apply();
    }

    // ---- settings sent by the server's cloud control (ControlManageHelper stores them) ----

    private static volatile boolean userLevelSunshineSwitch;
    private static volatile boolean liveRoomTips;
    private static volatile boolean popNearbySwitch;

    /** Re-reads "user_level_sunshine_switch" as the cloud control stored it (on when "1"). */
    public static void updateUserLevelSunshineSwitch() {
        userLevelSunshineSwitch = "1".equals(PreferenceManagerLite.getStringPref("user_level_sunshine_switch"));
    }

    /** Re-reads "live_room_tips" as the cloud control stored it (on when "1"). */
    public static void updateLiveRoomTips() {
        liveRoomTips = "1".equals(PreferenceManagerLite.getStringPref("live_room_tips"));
    }

    /** Re-reads "pop_nearby_switch" as the cloud control stored it (on when "1"). */
    public static void updatePopNearbySwitch() {
        popNearbySwitch = "1".equals(PreferenceManagerLite.getStringPref("pop_nearby_switch"));
    }

    /** Key of the live-room setting switch (an int pref: 1 is on). */
    public static final String SETTING_SWITCH_KEY = "setting_switch";

    public static boolean isUpvoteBlocked() {
        return getBoolean("upvote_block", false);
    }

    public static void setUpvoteBlock(boolean value) {
        putBoolean("upvote_block", value);
    }

    public static void setUpvoteTimeInterval(int value) {
        prefs().edit().putInt("upvote_time_interval", value).apply();
    }

    public static void setUpvoteMaxOnce(int value) {
        prefs().edit().putInt("upvote_max_once", value).apply();
    }

    public static void setUpvoteAppearOnce(int value) {
        prefs().edit().putInt("upvote_appear_once", value).apply();
    }

    public static void setUpvoteSpeedMax(int value) {
        prefs().edit().putInt("upvote_speed_max", value).apply();
    }

    public static void setUpvoteEndY(int value) {
        prefs().edit().putInt("upvote_endY", value).apply();
    }

    public static void setUpvoteAlphaOffset(int value) {
        prefs().edit().putInt("upvote_alpha_offset", value).apply();
    }

    public static void setUpvoteAlphaDisappear(int value) {
        prefs().edit().putInt("upvote_alpha_disappear", value).apply();
    }

    public static void setUpvoteAcceleratedSpeed(float value) {
        setFloat("upvote_accelerated_speed", value);
    }

    public static void setLdrawBegin(float value) {
        setFloat("ldraw_begin", value);
    }

    public static void setLdrawEnd(float value) {
        setFloat("ldraw_end", value);
    }

    public static void setPdrawBegin(float value) {
        setFloat("pdraw_begin", value);
    }

    public static void setPdrawEnd(float value) {
        setFloat("pdraw_end", value);
    }

    /** The coupon dialog's rule tip (coupon_tips of the cloud control). */
    public static String getCouponRuleTip() {
        return getString("coupon_tips");
    }

    public static void setCouponTips(String value) {
        putString("coupon_tips", value);
    }

    /** The coupon dialog's title (coupon_title_description of the cloud control). */
    public static String getCouponTitle() {
        return getString("coupon_title_description");
    }

    /** The line a user card shows where the user has written no signature (user_default_signature_config of the cloud control). */
    public static String getDefaultSignature() {
        return PreferenceManagerLite.getStringPref("user_default_signature_config");
    }

    public static void setCouponTitleDescription(String value) {
        putString("coupon_title_description", value);
    }

    public static void setPkGiftChainOpen(boolean value) {
        putBoolean("pk_gift_chain_open", value);
    }

    public static void setPkGiftChainIcon(String value) {
        putString("pk_gift_chain_icon", value);
    }

    public static void setPkGiftChainH5(String value) {
        putString("pk_gift_chain_h5", value);
    }

    public static void setEquipmentGuideName(String value) {
        putString("equipment_guide_name", value);
    }

    public static void setEquipmentGuideUrl(String value) {
        putString("equipment_guide_url", value);
    }

    public static void setGroupMaxDuration(int value) {
        prefs().edit().putInt("group_max_duration", value).apply();
    }

    public static void setGroupHideSpecialEffectBtn(boolean value) {
        putBoolean("group_hide_special_effect_btn", value);
    }

    public static void setGroupHideGestureEffectBtn(boolean value) {
        putBoolean("group_hide_gesture_effect_btn", value);
    }

    public static void setBackgroundMaxDuration(int value) {
        prefs().edit().putInt("background_max_duration", value).apply();
    }

    public static void setBackgroundHideSpecialEffectBtn(boolean value) {
        putBoolean("background_hide_special_effect_btn", value);
    }

    public static void setBackgroundHideGestureEffectBtn(boolean value) {
        putBoolean("background_hide_gesture_effect_btn", value);
    }

    public static void setDynamicMaxDuration(int value) {
        prefs().edit().putInt("dynamic_max_duration", value).apply();
    }

    public static void setDynamicHideSpecialEffectBtn(boolean value) {
        putBoolean("dynamic_hide_special_effect_btn", value);
    }

    public static void setDynamicHideGestureEffectBtn(boolean value) {
        putBoolean("dynamic_hide_gesture_effect_btn", value);
    }

    /** The program amounts an anchor can pick: a JSON list of {amount} ("" until the server sends one). */
    public static String getProgramPrices() {
        return getString("anchor_program_amount_options");
    }

    public static void setAnchorProgramAmountOptions(String value) {
        putString("anchor_program_amount_options", value);
    }

    public static String getWebViewSchemaConfig() {
        return getString("webview_black_white_schema_list");
    }

    public static String getPrepareLiveTip() {
        return getString("prepare_live_tip");
    }

    public static String getLinkTipText() {
        return getString("link_tip_text");
    }

    public static int getFlyLevelThreshold() {
        return getInt("fly_level_threshold", 0);
    }

    public static int getFlyScreenMinLevel() {
        return getInt("fly_screen_min_level", 0);
    }

    public static int getLinkMicMinLevel() {
        return getInt("link_mic_min_level", 0);
    }

    public static int getFollowDialogMaxFollowings() {
        return getInt("follow_dialog_max_followings", 0);
    }

    public static int getLiveResolution() {
        return getInt("live_resolution", 540);
    }

    public static String getLocalEditSwitch() {
        return getString("local_edit_switch");
    }

    public static String getLocalEditExtraSwitch() {
        return getString("local_edit_extra_switch");
    }

    public static String getPluginV1EditSwitch() {
        return getString("plugin_v1_edit_switch");
    }

    public static String getPluginV1EditExtraSwitch() {
        return getString("plugin_v1_edit_extra_switch");
    }

    public static String getPluginV2EditSwitch() {
        return getString("plugin_v2_edit_switch");
    }

    public static String getPluginV2EditExtraSwitch() {
        return getString("plugin_v2_edit_extra_switch");
    }

    public static boolean is3DGiftEnabled() {
        return getBoolean("gift_3d_enabled", true);
    }

    public static boolean isBackgroundMuteEnabled() {
        return getBoolean("background_mute_enabled", false);
    }

    public static boolean isChatLimitEnabled() {
        return getBoolean("chat_limit_enabled", false);
    }

    public static boolean isCheckinOpen() {
        return getBoolean("checkin_open", false);
    }

    public static boolean isCommentCheckEnabled() {
        return getBoolean("comment_check_enabled", false);
    }

    public static boolean isDualTextureEnabled() {
        return getBoolean("dual_texture_enabled", false);
    }

    public static boolean isEmperorBuffEnabled() {
        return getBoolean("emperor_buff_enabled", false);
    }

    public static boolean isEmperorBuffViewEnabled() {
        return getBoolean("emperor_buff_enabled", false);
    }

    public static boolean isFlyScreenDisabled() {
        return getBoolean("fly_screen_disabled", false);
    }

    public static boolean isFullShareMenuEnabled() {
        return getBoolean("full_share_menu_enabled", false);
    }

    public static boolean isHardDecodingEnabled() {
        return getBoolean("hard_decoding_enabled", true);
    }

    public static boolean isMiniShowVideo() {
        return getBoolean("mini_show_video", true);
    }

    public static boolean isMyTaskOpen() {
        return getBoolean("my_task_open", false);
    }

    /** The task page's check-in tab: the cloud control's "mytask_checkin_switch", off until it arrives. */
    public static boolean isOpenMyTaskCheckin() {
        return com.bralefen.cloudcontrol.info.CloudControlManager.getBoolean("mytask_checkin_switch", false);
    }

    /** The task page's task tab: the cloud control's "mytask_task_switch", off until it arrives. */
    public static boolean isOpenMyTaskTask() {
        return com.bralefen.cloudcontrol.info.CloudControlManager.getBoolean("mytask_task_switch", false);
    }

    public static boolean isOtherUpvoteHidden() {
        return getBoolean("other_upvote_hidden", false);
    }

    public static boolean isUpvoteOtherDisabled() {
        return getBoolean("other_upvote_hidden", false);
    }

    public static boolean isProomH5Enabled() {
        return getBoolean("proom_h5_enabled", false);
    }

    public static boolean isRealNameRequired() {
        return getBoolean("real_name_required", false);
    }

    public static boolean isRealNameVerifyEnabled() {
        return getBoolean("real_name_required", false);
    }

    public static boolean isShowWatchProom() {
        return getBoolean("show_watch_proom", false);
    }

    public static boolean isVirtualImageEnabled() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualImageAvailable() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualImageOpen() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualImageEntryOpen() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualImageViewEnabled() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualGuardEnabled() {
        return getBoolean("virtual_guard_enabled", false);
    }

    public static boolean isVirtualFeatureEnabled() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualFeatureAllowed() {
        return getBoolean("virtual_image_enabled", false);
    }

    public static boolean isVirtualPreloadCloudOpen() {
        return getBoolean("virtual_preload_open", false);
    }

    public static boolean isVirtualPreloadAllowed() {
        return getBoolean("virtual_preload_open", false);
    }

    public static boolean isWatchLiveAutoFloatEnable() {
        return getBoolean("watch_live_auto_float", false);
    }

    public static boolean showPermanentPrice() {
        return getBoolean("show_permanent_price", false);
    }

    // ---- state the screens keep ----

    public static void setP2POrderEnabled(boolean value) {
        putBoolean("p2p_order_enabled", value);
    }

    public static void setP2PSettingEnabled(boolean value) {
        putBoolean("p2p_setting_enabled", value);
    }

    public static void setLiveMultiCover(boolean value) {
        putBoolean("live_multi_cover", value);
    }

    public static int getLiveCoverState() {
        return getInt("live_cover_state", 0);
    }

    public static void setPicWallOperated(boolean value) {
        putBoolean("pic_wall_operated", value);
    }

    public static void setPicWallChanged(boolean value) {
        putBoolean("pic_wall_changed", value);
    }

    /** The picture wall changed: the prepare screen shows it anew. */
    public static void onPicWallChanged() {
        setPicWallChanged(true);
    }

    public static void setFlyCommentShown(boolean value) {
        putBoolean("fly_comment_shown", value);
    }

    public static void setFlyCommentUsed(boolean value) {
        putBoolean("fly_comment_used", value);
    }

    public static void setHasFlyCard(boolean value) {
        putBoolean("has_fly_card", value);
    }

    public static boolean isFirstChargeGuideShown() {
        return getBoolean("first_charge_guide_shown", false);
    }

    /** Once the check-in tab was visited, its red dot stays off. */
    public static boolean isCheckinRedDotSuppressed() {
        return getBoolean("checkin_tab_visited", false);
    }

    public static void setCheckinTabVisited(boolean value) {
        putBoolean("checkin_tab_visited", value);
    }

    public static void setShowMyTaskRedDot(boolean value) {
        putBoolean("show_my_task_red_dot", value);
    }

    /** Task rewards the user can still collect. */
    public static int getUnreceivedRewardCount(String uid) {
        return getInt("task_awardable_count_" + uid, 0);
    }

    public static void setTaskAwardableCount(String uid, int value) {
        prefs().edit().putInt("task_awardable_count_" + uid, value).apply();
    }

    /** One reward was collected: the count of rewards left drops by one. */
    public static void markTaskAwardReceived(String uid) {
        int left = getUnreceivedRewardCount(uid);
        if (left > 0) {
            setTaskAwardableCount(uid, left - 1);
        }
    }

    public static int getRewardCount(String uid) {
        return getInt("reward_tab_num_" + uid, 0);
    }

    public static void setRewardTabNum(String uid, int value) {
        prefs().edit().putInt("reward_tab_num_" + uid, value).apply();
    }

    /** Points the user can still collect. */
    public static int getIntegralCount(String uid) {
        return getInt("integral_count_" + uid, 0);
    }

    public static void setAnchorTaskNum(String uid, int value) {
        prefs().edit().putInt("anchor_task_num_" + uid, value).apply();
    }

    public static void setAnchorTaskProgress(String uid, String value) {
        prefs().edit().putString("anchor_task_progress_" + uid, value).apply();
    }

    public static String getUserName() {
        return getString("user_name");
    }

    public static String getLastPartyRoomTopic() {
        return getString("last_party_room_topic");
    }

    /** The relate ids of the hot feeds last shown, comma separated. */
    public static void saveRelateIds(String value) {
        putString("hot_feed_relate_ids", value);
    }

    /** Whether paging away from the anchor's room is locked (its own preference, off by default). */
    public static boolean isScrollLocked(String authorId, String roomId) {
        return getBoolean("scroll_locked_" + authorId + "_" + roomId, false);
    }
}
