package com.bralefen.giftnew.observer;

/**
 * One event of the gift panel: what happened ({@link TYPE}), who sent it ({@link #from}, a tag
 * for the log) and its payload ({@link #data}, e.g. the selected GiftModel or a Boolean).
 * Events travel from a {@link GiftEventSubject} to its {@link GiftEventObserver}s.
 */
public class GiftEvent {

    public enum TYPE {
        ACTIVITY_DESTROY,
        BOTTOM_ACTIVITY_ICON_VISIBLE,
        BOTTOM_SWITCH_PAY_ICON_VISIBLE,
        CALLBACK_SAY_HELLO,
        CHANGE_PAY_TYPE,
        CHANGE_SAY_HELLO,
        CHANGE_SEND_VIEW,
        CHANGE_SEND_VIEW_ONCLICK_IM,
        CHANGE_VIRTUAL_POS,
        CHECK_EXP_ENABLE,
        CHECK_GIFT_VERSION,
        CHECK_REPEAT_TIME_OVER,
        CLICK_CLOSE_BACKPACK,
        CLICK_IM_ACTIVITY_GIFT,
        CLICK_OPEN_BACKPACK,
        CLOSE_SEND_BUTTON,
        CREATE_GIFT_BURSTS_BEAN,
        DISMISS_ALL_DIALOG,
        EMPEROR_BUFF_END,
        FOLLOW_AUTHOR,
        FUNNY_REPEAT_CLICK,
        FUNNY_REPEAT_OVER,
        GET_GIFT_LIST,
        GIFT_AUTHOR_VIEW_SELECT_AUTHOR_CHANGE,
        GIFT_ITEM_VIEW_CHANGED,
        GIFT_PANEL_LAYOUT_PARAMS,
        GIFT_PROGRESS_STATE,
        GIFT_VIEW_DISMISSED,
        GIFT_VIEW_POSITION_O,
        GIFT_VIEW_SAYHELLO,
        GIFT_VIEW_SHOWED,
        GIFT_VIEW_START_HIDE,
        HIDE_GIFT_VIEW,
        HIDE_GIFT_VIEW_DELAY,
        HIDE_RED_PACKET_POPUP_UNLOCK_PORTRAIT,
        MULTIPK_CLEAR_SELECT_USER,
        MULTIPK_SELECT_ALL,
        MULTIPK_SELECT_USER,
        MULTIPK_UPDATE_SELECT_USER,
        NOTIFY_NOBLE_VISIBLE,
        NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE,
        NO_ENOUGH_HUAJIAODOU_BALANCE,
        NO_ENOUGH_SUN_BALANCE,
        OBTAINED_EXP_ANIMATE_FINISHED,
        PK_SELECT_USER,
        PK_TIMER_CHECK_SELECT,
        PK_UPDATE_SELECT_USER,
        POPUP_TIPS_SEND_GIFT,
        PROOM_CLEAR_SELECT,
        PROOM_SELECT_ALL,
        PROOM_SELECT_USER,
        PROOM_UPDATE_SELECT_USER,
        REMOVE_DELAY_HIDE_GIFT_VIEW,
        REPEAT_END_REPORT_EVENT,
        REPEAT_LONG_CLICK_LISTENER,
        REPEAT_TOUCH_EVENT_LISTENER,
        RESET_GIFT_DATA,
        RESET_PK_SELECT_USER,
        RESET_SEND_BUTTON,
        RESET_TIMER,
        SELECTED_CUSTOM_REPEAT_GIFT,
        SELECTED_GIFT,
        SELECTED_GIFT_UPDATE_LEFT,
        SELECTED_GIFT_UPDATE_TOP,
        SELECT_BACKPACK_ITEM,
        SEND_GIFT_SUCCESS,
        SEND_GIFT_SUCCESS_QUEUE_TIPS,
        SEND_GIFT_SUCCESS_UPDATE_EXP,
        SET_CUSTOM_REPEAT_CONFIG,
        SET_EXP_ENABLE_ANIMATE,
        SET_FEED_ID,
        SET_FEED_INFO,
        SET_GIFT_DEFAULT,
        SET_GIFT_EXTRA_TITLE,
        SET_GIFT_HALF,
        SET_GIFT_SAYHELLO,
        SET_GIFT_VERSION_POS,
        SET_IS_PKING,
        SET_LANDSCAPE,
        SET_LIVE_AUTHOR,
        SET_LIVE_COMMON_EVENT_DATA,
        SET_LONG_CLICK_NUM,
        SET_MAX_REPEAT_COUNT,
        SET_MULTIMEMBER,
        SET_PK_DATA,
        SET_PROOM_ID,
        SET_RECEIVER_GIFT_AUTHOR,
        SET_REQ_FPS,
        SET_REWARD_EXTRA,
        SET_SELECT_GIFT_BEAN,
        SET_SEND_BUTTON_ENABLE,
        SET_SOURCE,
        SET_SUPPORT_3D_GIFT,
        SET_SUPPORT_VIRTUAL_GIFT,
        SET_TJDOT,
        SET_VIDEO_LAND,
        SET_VIRTUAL_LIVE_AUTHOR,
        SHOW_BACKPACK_SEARCH,
        SHOW_EXTRA_TITLE_GIFT_TIPS,
        SHOW_GIFT_NEW,
        SHOW_GIFT_PROGRESS_VIEW,
        SHOW_GIFT_TITLE,
        SHOW_GIFT_TITLE_DESC_PICTORIAL,
        SHOW_MULTI_MODE_GIFT,
        SHOW_RED_PACKET_POPUP_LOCK_PORTRAIT,
        SHOW_VIRTUAL_GIFT,
        START_LOAD_PAY_BEAN_VIEW,
        STOP_REPEAT_TIMER,
        SWITCH_ACCOUNT,
        SWITCH_AUTHOR_TYPE,
        SWITCH_LAND_SCAPE_SCREEN,
        SWITCH_PLATFORM,
        UNSELECT_GIFT,
        UNSELECT_GIFT_UPDATE_LEFT,
        UNSELECT_GIFT_UPDATE_TOP,
        UPDATE_ACCOUNT,
        UPDATE_CURRENT_VIRTUAL_BEAN,
        UPDATE_EMPEROR_BUFF,
        UPDATE_GIFT_EXTRA,
        UPDATE_GIFT_PICTORIAL,
        UPDATE_OBTAINED_EXP,
        UPDATE_RECEIVER_GIFT_AUTHOR,
        UPDATE_SELECT_CATEGORY,
        UPDATE_VIRTUAL_AUTHOR;
    }

    public final TYPE type;
    public final String from;
    public final Object data;

    private GiftEvent(TYPE type, String from, Object data) {
        this.type = type;
        this.from = from;
        this.data = data;
    }

    public static GiftEvent create(TYPE type, String from) {
        return new GiftEvent(type, from, null);
    }

    public static GiftEvent create(TYPE type, String from, Object data) {
        return new GiftEvent(type, from, data);
    }

    public static GiftEvent createWithData(TYPE type, String from, Object data) {
        return new GiftEvent(type, from, data);
    }

    @Override
    public String toString() {
        return "GiftEvent{type=" + type + ", from=" + from + ", data=" + data + "}";
    }
}
