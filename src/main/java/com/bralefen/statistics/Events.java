package com.bralefen.statistics;

/** Names of the analytics events that EventAgentWrapper reports (each the lower-case form of its constant). */
public final class Events {

    private Events() {
    }

    public static final String CHANNEL_DETAIL_CLICK = "channel_detail_click";
    public static final String CHANNEL_LIST_ITEM_CLICK = "channel_list_item_click";
    public static final String CHANNEL_MORE_CLICK = "channel_more_click";
    public static final String CHANNEL_TAB_CLICK = "channel_tab_click";
    public static final String ENTER_GENDER_ALL = "enter_gender_all";
    public static final String ENTER_GENDER_FEMALE = "enter_gender_female";
    public static final String ENTER_GENDER_MALE = "enter_gender_male";
    public static final String HIDE_COMMENT_BTN = "hide_comment_btn";
    public static final String HOT_TAB_CLICK = "hot_tab_click";
    public static final String IM_PICTURE_ORIGINAL = "im_picture_original";
    public static final String IM_PICTURE_ORIGINAL_NEW = "im_picture_original_new";
    public static final String IM_PICTURE_THUMBNAIL = "im_picture_thumbnail";
    public static final String IM_PICTURE_THUMBNAIL_NEW = "im_picture_thumbnail_new";
    public static final String LATEST_TAB_CLICK = "latest_tab_click";
    public static final String LIVE_BUSINESS = "live_business";
    public static final String LOCAL_BROWSE_DATA = "local_browse_data";
    public static final String LOCAL_CLICK_ENTER = "local_click_enter";
    public static final String LOCAL_ENTER_CLICK_CITY = "local_enter_click_city";
    public static final String LOCAL_ENTER_CLICK_LOCAL = "local_enter_click_local";
    public static final String LOCAL_ENTER_LIVINGROOM = "local_enter_livingroom";
    public static final String MUSIC_BTN = "music_btn";
    public static final String MUSIC_PLAY = "music_play";
    public static final String PAYMENT = "payment";
    public static final String PROOM_MICLIST = "proom_miclist";
    public static final String PROOM_SEND_GIFT = "proom_send_gift";
    public static final String RECHARGE_CLICK = "recharge_click";
    public static final String RECOMMEND_DETAIL_CLICK = "recommend_detail_click";
    public static final String RECOMMEND_TAB_CLICK = "recommend_tab_click";
    public static final String SELECT_GENDER_ALL = "select_gender_all";
    public static final String SELECT_GENDER_FEMALE = "select_gender_female";
    public static final String SELECT_GENDER_MALE = "select_gender_male";
    public static final String SHARE_FORWARD = "share_forward";
    public static final String SHOW_COMMENT_BTN = "show_comment_btn";
    public static final String SLIDE_LIVINGROOM = "slide_livingroom";
    public static final String SUNSHINE_LIST_CLICK = "sunshine_list_click";
    public static final String SUNSHINE_TASK_ICON_CLICK = "sunshine_task_icon_click";
    public static final String SUNSHINE_TASK_ICON_SHOW = "sunshine_task_icon_show";
    public static final String SUPER_FEED_BROWSE = "super_feed_browse";
    public static final String SUPER_JOIN_CLICK = "super_join_click";
    public static final String SUPER_TAG_LIVE_CLICK = "super_tag_live_click";
    public static final String TAG_AD_CLICK = "tag_ad_click";
    public static final String VIDEO_OVER_SHARE = "video_over_share";

    /** Where a watched video was opened from. */
    public enum VideoFrom {
        NOTIFICATION, COMMAND, COMMON_TWO_COLUMN, EXPLORE_LOCAL_NEARBY, EXPLORE_LOCAL_NEARBY_PERSONAL
    }

    /** Payment channel reported by EventAgentWrapper.onPayment (its constant name is sent). */
    public enum PaymentChannel {
    }

    /** Payment result reported by EventAgentWrapper.onPayment (its constant name is sent). */
    public enum PaymentStatus {
    }
}
