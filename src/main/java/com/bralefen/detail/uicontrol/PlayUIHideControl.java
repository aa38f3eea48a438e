/*
 * Records which named parts of a room's UI are hidden by keeping each hidden part's name as a
 * string key in one HashSet. Every part has an is/set pair: the setter passes a fixed literal to
 * setPartHidden, which adds or removes it, and the getter tests membership of the same literal.
 * isHidden reads the whole set, so it turns true once any part is hidden and false only after
 * every hidden part has been cleared. The bottom control, top bar flag and hideView sit beside the
 * set and are not part of it, so isHidden ignores them.
 */
package com.bralefen.detail.uicontrol;

import android.view.View;

public class PlayUIHideControl {
    /**
     * Only stored; no method here reads it, and its flags do not affect isHidden.
     */
    private PlayBottomHideControl bottomControl;
    /**
     * No setter exists here, so isTopBarHidden returns false; it is not in hiddenParts.
     */
    private boolean topBarHidden;

    public boolean isTopBarHidden() {
        return topBarHidden;
    }

    public void setBottomControl(PlayBottomHideControl bottomControl) {
        // Stores whatever is passed, null included, replacing any earlier control.
        this.bottomControl = bottomControl;
    }

    /**
     * Only stored by setHideView; nothing in this class reads it or changes its visibility.
     */
    private View hideView;

    /**
     * The room's bottom bar, which hides and shows with the room's controls.
     */
    public void setHideView(View hideView) {
        this.hideView = hideView;
    }

    /** The room's parts the player has hidden, by name; a part is shown again when its flag is cleared. */
    private final java.util.Set<String> hiddenParts = new java.util.HashSet<>();

    /**
     * Set semantics keep each part at most once: hiding Chat twice leaves one entry, so one clear
     * shows it again, and clearing a part that is not hidden does nothing. Example: hide Chat and
     * Gift, giving a set of size 2 and isHidden true; clear Chat and isHidden stays true until
     * Gift is cleared too.
     */
    private void setPartHidden(String part, boolean hidden) {
        if (hidden) {
            hiddenParts.add(part);
        } else {
            hiddenParts.remove(part);
        }
    }

    /** True while any part is hidden. */
    public boolean isHidden() {
        return !hiddenParts.isEmpty();
    }

    public boolean isActivityHidden() {
        // Getter and setter of a part must use the identical literal, case included, or the getter
        // never sees what the setter stored. A new part needs only a new pair with a new literal,
        // and isHidden covers it without change.
        return hiddenParts.contains("Activity");
    }

    /**
     * True adds the key, false removes it; the call has no other effect and notifies nobody.
     */
    public void setActivityHidden(boolean hidden) {
        setPartHidden("Activity", hidden);
    }

    public boolean isAnchorHidden() {
        return hiddenParts.contains("Anchor");
    }

    public void setAnchorHidden(boolean hidden) {
        setPartHidden("Anchor", hidden);
    }

    public boolean isBannerHidden() {
        return hiddenParts.contains("Banner");
    }

    public void setBannerHidden(boolean hidden) {
        setPartHidden("Banner", hidden);
    }

    /**
     * Buttons and BottomButtons are distinct keys; hiding Buttons does not hide BottomButtons.
     */
    public boolean isBottomButtonsHidden() {
        return hiddenParts.contains("BottomButtons");
    }

    public void setBottomButtonsHidden(boolean hidden) {
        setPartHidden("BottomButtons", hidden);
    }

    /**
     * Bottom and BottomButtons are separate keys: hiding BottomButtons leaves isBottomHidden
     * false, and neither key touches bottomControl.
     */
    public boolean isBottomHidden() {
        return hiddenParts.contains("Bottom");
    }

    public void setBottomHidden(boolean hidden) {
        setPartHidden("Bottom", hidden);
    }

    /**
     * Buff and PriceBuff are separate keys; one does not imply the other.
     */
    public boolean isBuffHidden() {
        return hiddenParts.contains("Buff");
    }

    public void setBuffHidden(boolean hidden) {
        setPartHidden("Buff", hidden);
    }

    public boolean isButtonsHidden() {
        return hiddenParts.contains("Buttons");
    }

    public void setButtonsHidden(boolean hidden) {
        setPartHidden("Buttons", hidden);
    }

    public boolean isChatHidden() {
        return hiddenParts.contains("Chat");
    }

    public void setChatHidden(boolean hidden) {
        setPartHidden("Chat", hidden);
    }

    public boolean isCloseButtonHidden() {
        return hiddenParts.contains("CloseButton");
    }

    public void setCloseButtonHidden(boolean hidden) {
        setPartHidden("CloseButton", hidden);
    }

    public boolean isEntranceHidden() {
        return hiddenParts.contains("Entrance");
    }

    public void setEntranceHidden(boolean hidden) {
        setPartHidden("Entrance", hidden);
    }

    public boolean isFastGiftButtonHidden() {
        return hiddenParts.contains("FastGiftButton");
    }

    public void setFastGiftButtonHidden(boolean hidden) {
        setPartHidden("FastGiftButton", hidden);
    }

    /**
     * Focus and HostFocus are separate keys, matched whole, not by prefix.
     */
    public boolean isFocusHidden() {
        return hiddenParts.contains("Focus");
    }

    public void setFocusHidden(boolean hidden) {
        setPartHidden("Focus", hidden);
    }

    public boolean isGiftButtonHidden() {
        return hiddenParts.contains("GiftButton");
    }

    public void setGiftButtonHidden(boolean hidden) {
        setPartHidden("GiftButton", hidden);
    }

    public boolean isGiftEffectHidden() {
        return hiddenParts.contains("GiftEffect");
    }

    public void setGiftEffectHidden(boolean hidden) {
        setPartHidden("GiftEffect", hidden);
    }

    /**
     * Gift, GiftButton, GiftEffect, FastGiftButton and OutlayGiftButton are five separate keys;
     * hiding any of the others leaves isGiftHidden false unless Gift itself was set.
     */
    public boolean isGiftHidden() {
        return hiddenParts.contains("Gift");
    }

    public void setGiftHidden(boolean hidden) {
        setPartHidden("Gift", hidden);
    }

    public boolean isGradualHidden() {
        return hiddenParts.contains("Gradual");
    }

    public void setGradualHidden(boolean hidden) {
        setPartHidden("Gradual", hidden);
    }

    /**
     * Guard and GuardPendant are separate keys; hiding the pendant leaves isGuardHidden false.
     */
    public boolean isGuardHidden() {
        return hiddenParts.contains("Guard");
    }

    public void setGuardHidden(boolean hidden) {
        setPartHidden("Guard", hidden);
    }

    public boolean isGuardPendantHidden() {
        return hiddenParts.contains("GuardPendant");
    }

    public void setGuardPendantHidden(boolean hidden) {
        setPartHidden("GuardPendant", hidden);
    }

    public boolean isHeartEmitterHidden() {
        return hiddenParts.contains("HeartEmitter");
    }

    public void setHeartEmitterHidden(boolean hidden) {
        setPartHidden("HeartEmitter", hidden);
    }

    public boolean isHostFocusHidden() {
        return hiddenParts.contains("HostFocus");
    }

    public void setHostFocusHidden(boolean hidden) {
        setPartHidden("HostFocus", hidden);
    }

    public boolean isLinkHidden() {
        return hiddenParts.contains("Link");
    }

    public void setLinkHidden(boolean hidden) {
        setPartHidden("Link", hidden);
    }

    /**
     * MessageButton and Messages are separate keys.
     */
    public boolean isMessageButtonHidden() {
        return hiddenParts.contains("MessageButton");
    }

    public void setMessageButtonHidden(boolean hidden) {
        setPartHidden("MessageButton", hidden);
    }

    public boolean isMessagesHidden() {
        return hiddenParts.contains("Messages");
    }

    public void setMessagesHidden(boolean hidden) {
        setPartHidden("Messages", hidden);
    }

    /**
     * MoreButton and MoreLiveButton are separate keys.
     */
    public boolean isMoreButtonHidden() {
        return hiddenParts.contains("MoreButton");
    }

    public void setMoreButtonHidden(boolean hidden) {
        setPartHidden("MoreButton", hidden);
    }

    public boolean isMoreLiveButtonHidden() {
        return hiddenParts.contains("MoreLiveButton");
    }

    public void setMoreLiveButtonHidden(boolean hidden) {
        setPartHidden("MoreLiveButton", hidden);
    }

    /**
     * Notice and RoomNotice are separate keys.
     */
    public boolean isNoticeHidden() {
        return hiddenParts.contains("Notice");
    }

    public void setNoticeHidden(boolean hidden) {
        setPartHidden("Notice", hidden);
    }

    public boolean isOutlayGiftButtonHidden() {
        return hiddenParts.contains("OutlayGiftButton");
    }

    public void setOutlayGiftButtonHidden(boolean hidden) {
        setPartHidden("OutlayGiftButton", hidden);
    }

    /**
     * The key is PRoomStationView exactly as spelled here; matching is case sensitive.
     */
    public boolean isPRoomStationViewHidden() {
        return hiddenParts.contains("PRoomStationView");
    }

    public void setPRoomStationViewHidden(boolean hidden) {
        setPartHidden("PRoomStationView", hidden);
    }

    public boolean isPkHidden() {
        return hiddenParts.contains("Pk");
    }

    public void setPkHidden(boolean hidden) {
        setPartHidden("Pk", hidden);
    }

    public boolean isPopularityHidden() {
        return hiddenParts.contains("Popularity");
    }

    public void setPopularityHidden(boolean hidden) {
        setPartHidden("Popularity", hidden);
    }

    public boolean isPriceBuffHidden() {
        return hiddenParts.contains("PriceBuff");
    }

    public void setPriceBuffHidden(boolean hidden) {
        setPartHidden("PriceBuff", hidden);
    }

    public boolean isRecordButtonHidden() {
        return hiddenParts.contains("RecordButton");
    }

    public void setRecordButtonHidden(boolean hidden) {
        setPartHidden("RecordButton", hidden);
    }

    public boolean isRoomNoticeHidden() {
        return hiddenParts.contains("RoomNotice");
    }

    public void setRoomNoticeHidden(boolean hidden) {
        setPartHidden("RoomNotice", hidden);
    }

    /**
     * Unrelated to the share flags of LiveUIHideControl or PlayBottomHideControl; those are
     * separate objects with their own state.
     */
    public boolean isShareButtonHidden() {
        return hiddenParts.contains("ShareButton");
    }

    public void setShareButtonHidden(boolean hidden) {
        setPartHidden("ShareButton", hidden);
    }

    public boolean isStickerHidden() {
        return hiddenParts.contains("Sticker");
    }

    public void setStickerHidden(boolean hidden) {
        setPartHidden("Sticker", hidden);
    }

    public boolean isSubscriptHidden() {
        return hiddenParts.contains("Subscript");
    }

    public void setSubscriptHidden(boolean hidden) {
        setPartHidden("Subscript", hidden);
    }

    public boolean isTitleHidden() {
        return hiddenParts.contains("Title");
    }

    public void setTitleHidden(boolean hidden) {
        setPartHidden("Title", hidden);
    }

    /**
     * UserCount and UserList are separate keys.
     */
    public boolean isUserCountHidden() {
        return hiddenParts.contains("UserCount");
    }

    public void setUserCountHidden(boolean hidden) {
        setPartHidden("UserCount", hidden);
    }

    public boolean isUserListHidden() {
        return hiddenParts.contains("UserList");
    }

    public void setUserListHidden(boolean hidden) {
        setPartHidden("UserList", hidden);
    }

    public boolean isVoteHidden() {
        return hiddenParts.contains("Vote");
    }

    public void setVoteHidden(boolean hidden) {
        setPartHidden("Vote", hidden);
    }

    /**
     * Clearing Widget, like any part, only removes its own key; isHidden turns false only if no
     * other key remains.
     */
    public boolean isWidgetHidden() {
        return hiddenParts.contains("Widget");
    }

    public void setWidgetHidden(boolean hidden) {
        setPartHidden("Widget", hidden);
    }
}
