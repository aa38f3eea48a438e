package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.gift.model.list.GiftListBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The part of the gift cache that does not depend on how lists are fetched: the gift lists held in
 * memory per platform (the gift panel kind a list was asked for), and the listeners that are told
 * when the list of a platform has been updated.
 */
public abstract class GiftBaseCache {

    /** Told when the gift list of a platform has been fetched again, or could not be. */
    public interface GiftUpdateCallBack {
        void onGiftUpdated(int platform, GiftListBean bean);

        void onGiftUpdateFailed(int platform);
    }

    /** The lists held in memory, by platform. */
    protected static final Map<Integer, GiftListBean> LISTS = new ConcurrentHashMap<>();

    /** The list of this platform as held in memory, or null. */
    public static GiftListBean getCachedList(int platform) {
        return LISTS.get(platform);
    }

    /** Whether the gift list of this platform is held in memory. */
    public static boolean isGiftListCached(int platform) {
        return LISTS.containsKey(platform);
    }

    /**
     * The screen-cast mark ("half") that came with the list of this platform; an empty one (halfFlag -1,
     * no mark) while no list or no mark is held, as the room's discount job takes one for every platform.
     */
    public static GiftHalfBean getGiftHalfBean(int platform) {
        GiftListBean bean = LISTS.get(platform);
        return bean == null || bean.half == null ? new GiftHalfBean() : bean.half;
    }

    /** Remembers a gift as the one last sent on a platform, so the panel selects it again. */
    public abstract void saveRecentGift(int platform, GiftModel gift);

    /**
     * Panels of these platforms page through their categories without the tab view's category
     * listener: platform 4 (the say-hello panel, list layout) is the plain pager.
     */
    public static boolean isPlainPagerPlatform(int platform) {
        return platform == 4;
    }

    /** Panels of platforms 21 and 24 page like the plain pager, with a title or bare tabs. */
    public static boolean isSimplePagerPlatform(int platform) {
        return platform == 21 || platform == 24;
    }

    /** On platform 21 the tab view shows a title in place of tabs: the name of the last category. */
    public static boolean showsLastCategoryTitle(int platform) {
        return platform == 21;
    }

    /** Panels of these platforms sit under the PK bar and keep a top margin for it in a proom. */
    public static boolean needsPkTopMargin(int platform) {
        return platform == 27 || platform == 32;
    }

    /** Gift panel of a room in a PK (platform 32, the type LiveGiftStateManager gives a PK). */
    public static boolean isPkPlatform(int platform) {
        return platform == 32;
    }

    /** Gift panel of a party room (platform 25, the type LiveGiftStateManager gives a proom). */
    public static boolean isProomPlatform(int platform) {
        return platform == 25;
    }

    /**
     * A scheme gift (business_id 6) opens no page after sending on platform 31 or in a party room:
     * the IM gift bar (ImChatGiftTopbar) skips its scheme for the same platforms.
     */
    public static boolean isSchemeDisabled(int platform) {
        return platform == 31 || isProomPlatform(platform);
    }

    /** The video-call gift panel (room type 26) shows its gifts in the video cell. */
    public static boolean isVideoSource(int sourceType) {
        return sourceType == 26;
    }

    /**
     * Gift bars of platforms 4 (the say-hello and IM chat panel) and 31 (group chat) send IM gifts:
     * the IM gift bar treats the same two as its chat platforms (no feed id, no recent list).
     */
    public static boolean isImPlatform(int platform) {
        return platform == 4 || platform == 31;
    }

    /**
     * A platform whose gift panel takes no payment, so it shows no pay switch: one of the comma
     * list in the preference no_pay_platforms, none by default.
     */
    public static boolean isNoPayPlatform(int platform) {
        String list = PreferenceManagerLite.getStringPrefWithDefault("no_pay_platforms", "");
        for (String item : list.split(",")) {
            if (item.trim().equals(String.valueOf(platform))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gift bars of the feed panels (platforms 21 and 24, which page like the plain pager and show
     * no title) send feed gifts and run no repeat countdown.
     */
    public static boolean isFeedPlatform(int platform) {
        return isSimplePagerPlatform(platform);
    }

    /** The group chat's gift bar (platform 31), whose receiver is picked from the group. */
    public static boolean isGroupPlatform(int platform) {
        return platform == 31;
    }

    /** The IM chat's gift bar (platform 4) is drawn dark and names its one receiver. */
    public static boolean isDarkPlatform(int platform) {
        return platform == 4;
    }

    /** The game room's landscape panel (platform 15, GameBase's) gives its backpack the wide width. */
    public static boolean isWideLandscapePlatform(int platform) {
        return platform == 15;
    }

    /** Send type of a preset-count repeat run of the old panel (its send bar's long-press presets). */
    public static final int SEND_TYPE_REPEAT = 0;

    /** Whether a send of the old panel continues a preset-count repeat run. */
    public static boolean isRepeatSend(int sendType) {
        return sendType == SEND_TYPE_REPEAT;
    }

    /** Private (to one user, with a message) sends: the IM platforms. */
    public static boolean isPrivateSend(int sendType) {
        return isImPlatform(sendType);
    }

    /** The old panel's name for {@link #showsLastCategoryTitle}. */
    public static boolean isTitlePlatform(int platform) {
        return showsLastCategoryTitle(platform);
    }

    /**
     * The IM panel's name for {@link #isVideoSource}: its list's "categoryId" is the source type that the
     * room panel's list holds under that name (the video-call panel, 26).
     */
    public static boolean isVideoCategory(int categoryId) {
        return isVideoSource(categoryId);
    }

    /** The old panel's name for {@link #isVideoSource}: the video-call panel. */
    public static boolean isVideoPlatform(int platform) {
        return isVideoSource(platform);
    }

    /** The welfare tab is a room panel's: the IM, feed and video-call panels have none. */
    public static boolean isWelfareHidden(int platform) {
        return isImPlatform(platform) || isFeedPlatform(platform) || isVideoSource(platform);
    }

    /** The video-call panel's PK-free rooms: rooms in a PK (platform 32), whose free vote gifts send once. */
    public static boolean isPkFreeRoom(int roomType) {
        return isPkPlatform(roomType);
    }

    /** Rooms whose panel may open with no author: the party room, where a seat is picked as receiver. */
    public static boolean isAuthorOptionalRoom(int roomType) {
        return isProomPlatform(roomType);
    }

    /** Rooms that send no repeat runs: the feed panels (see {@link #isFeedPlatform}). */
    public static boolean isNoRepeatRoom(int roomType) {
        return isFeedPlatform(roomType);
    }

    /**
     * Rooms whose list is fetched on every opening and take no welfare list: platform 20, whose
     * pager shows no new-gift tips either (GiftPagerView.hasNewGiftTips).
     */
    public static boolean isAlwaysReloadRoom(int roomType) {
        return roomType == 20;
    }

    /** Rooms that keep no recently sent gift: the IM platforms (see {@link #isImPlatform}). */
    public static boolean isNoRecentRoom(int roomType) {
        return isImPlatform(roomType);
    }
}
