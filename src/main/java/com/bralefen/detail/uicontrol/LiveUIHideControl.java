/*
 * Holds on/off flags for named parts of a live room's UI, each stored by its setter and returned
 * by its getter, all false until set. shouldHideAll is the one combined check: it is true when
 * hideAll is set or when AuditControlKt reports the audit block open. The per-part getters return
 * only their own flag and never consider hideAll or the audit state, so a caller that must honour
 * a global hide checks shouldHideAll first. Setters only store a value and notify nobody, so the
 * UI has to re-read the flags after a change.
 */
package com.bralefen.detail.uicontrol;

import com.bralefen.cloudcontrol.AuditControlKt;

public class LiveUIHideControl {
    /**
     * Has no getter; it is read only through shouldHideAll and written by setHideAll.
     */
    private boolean hideAll;
    private boolean layout;
    private boolean wallet;
    private boolean giftEntry;
    private boolean giftAnimation;
    private boolean barrage;
    private boolean followButton;
    private boolean tagView;
    private boolean profile;
    private boolean redPacket;
    private boolean likeButton;
    private boolean shareButton;
    private boolean pkEntry;
    private boolean couponEntry;
    private boolean mainMenu;
    private boolean sticker;
    private boolean gameEntry;
    private boolean danmu;
    private boolean notice;
    private boolean banner;
    private boolean chatInput;
    private boolean rankEntry;
    private boolean loading;

    /**
     * Setters overwrite the flag with no checks; calling one twice with the same value changes
     * nothing.
     */
    public void setLayout(boolean layout) {
        this.layout = layout;
    }

    public void setWallet(boolean wallet) {
        this.wallet = wallet;
    }

    public void setGiftEntry(boolean giftEntry) {
        this.giftEntry = giftEntry;
    }

    public void setGiftAnimation(boolean giftAnimation) {
        this.giftAnimation = giftAnimation;
    }

    public void setFollowButton(boolean followButton) {
        this.followButton = followButton;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public void setLikeButton(boolean likeButton) {
        this.likeButton = likeButton;
    }

    public void setPkEntry(boolean pkEntry) {
        this.pkEntry = pkEntry;
    }

    public void setCouponEntry(boolean couponEntry) {
        this.couponEntry = couponEntry;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }

    public void setShareButton(boolean shareButton) {
        this.shareButton = shareButton;
    }

    public void setDanmu(boolean danmu) {
        this.danmu = danmu;
    }

    public void setNotice(boolean notice) { this.notice = notice;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setGameEntry(boolean gameEntry) {
        this.gameEntry = gameEntry;
    }

    public void setProfile(boolean profile) {
        this.profile = profile;
    }

    public void setBarrage(boolean barrage) {
        this.barrage = barrage;
    }

    public void setMainMenu(boolean mainMenu) {
        this.mainMenu = mainMenu;
    }

    public void setTagView(boolean tagView) {
        this.tagView = tagView;
    }

    public void setRankEntry(boolean rankEntry) {
        this.rankEntry = rankEntry;
    }

    public void setChatInput(boolean chatInput) {
        this.chatInput = chatInput;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean shouldHideAll() {
        // The audit state is queried on every call, not cached: with hideAll false, the result
        // turns true as soon as the audit block opens and false again when it closes.
        return hideAll || AuditControlKt.isAuditBlockOpen();
    }

    /**
     * Returns the stored flag alone; with giftEntry false and hideAll true this still returns
     * false.
     */
    public boolean isGiftEntry() {
        return giftEntry;
    }

    public boolean isLayout() {
        return layout;
    }

    public boolean isWallet() {
        return wallet;
    }

    public boolean isGiftAnimation() {
        return giftAnimation;
    }

    public boolean isFollowButton() {
        return followButton;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public boolean isLikeButton() {
        return likeButton;
    }

    public boolean isPkEntry() {
        return pkEntry;
    }

    public boolean isCouponEntry() {
        return couponEntry;
    }

    public boolean isSticker() {
        return sticker;
    }

    public boolean isShareButton() {
        return shareButton;
    }

    public boolean isDanmu() {
        return danmu;
    }

    public boolean isNotice() {
        return notice;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isGameEntry() {
        return gameEntry;
    }

    public boolean isProfile() {
        return profile;
    }

    public boolean isBarrage() {
        return barrage;
    }

    public boolean isMainMenu() {
        return mainMenu;
    }

    public boolean isTagView() {
        return tagView;
    }

    public boolean isRankEntry() {
        return rankEntry;
    }

    public boolean isChatInput() {
        return chatInput;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Clearing hideAll does not make shouldHideAll false while the audit block is open.
     */
    public void setHideAll(boolean hideAll) {
        this.hideAll = hideAll;
    }
}
