package com.bralefen.giftnew.data;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

import java.util.Map;

/**
 * State of the backpack tab: the room (platform, feed, party room, PK), its author, the picked
 * item, the receivers picked in the author row and the user an item is used for on another's
 * behalf. It outlives the backpack view, so a view built anew gets the same state back.
 */
public class BackpackPanelData {
    private BackpackItem selectedItem;
    private AuchorBean liveAuthor;
    private AuchorBean proxyAuthor;
    private int platform;
    private int source;
    private boolean multiMember;
    private boolean landscape;
    private boolean authorSelectable;
    private String feedId;
    private String proomId;
    private String tjdot;
    private String rewardExtra;
    private GiftExtraTitleBean giftExtraTitle;
    private ProomGiftAuthorSelectData proomSelectData;
    private MultipkGiftAuthorSelectData multipkSelectData;
    /** Whether items may be used repeatedly from this panel. */
    private boolean repeatDisabled;
    /** Whether items may be used on another user's behalf from this panel. */
    private boolean proxySupported = true;
    /** Whether the proxy button stays usable after the proxy target is dropped. */
    private boolean proxyEnabled = true;
    /** Whether the box button opens its page. */
    private boolean boxEnabled = true;

    /** The PK the room is in; the SET_PK_DATA event writes its info into it. */
    public PkGiftAuthorSelectData pkSelectData = new PkGiftAuthorSelectData();
    public boolean isPking;
    /** Follow state of the authors by uid. */
    public Map<String, Boolean> authorStateMap;
    public PKGiftAuthorData pkAuthorData;
    public ProomGiftAuthorData proomAuthorData;
    public MultipkGiftAuthorData multipkAuthorData;

    public BackpackItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(BackpackItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setLiveAuthor(AuchorBean liveAuthor) {
        this.liveAuthor = liveAuthor;
    }

    /** The room author's uid, or null before the author is known. */
    public String getAuthorUid() {
        return liveAuthor == null ? null : liveAuthor.getUid();
    }

    public AuchorBean getProxyAuthor() {
        return proxyAuthor;
    }

    public void setProxyAuthor(AuchorBean proxyAuthor) {
        this.proxyAuthor = proxyAuthor;
    }

    /** The uid of the user an item is used for on another's behalf, or null. */
    public String getPayForUid() {
        return proxyAuthor == null ? null : proxyAuthor.getUid();
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /** The source of the panel as the use request's use_from. */
    public String getUseFrom() {
        return String.valueOf(source);
    }

    public void setMultiMember(boolean multiMember) {
        this.multiMember = multiMember;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setAuthorSelectable(boolean authorSelectable) {
        this.authorSelectable = authorSelectable;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getProomId() {
        return proomId;
    }

    public void setProomId(String proomId) {
        this.proomId = proomId;
    }

    public String getTjdot() {
        return tjdot;
    }

    public void setTjdot(String tjdot) {
        this.tjdot = tjdot;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }

    public void setRewardExtra(String rewardExtra) {
        this.rewardExtra = rewardExtra;
    }

    public GiftExtraTitleBean getGiftExtraTitle() {
        return giftExtraTitle;
    }

    public void setGiftExtraTitle(GiftExtraTitleBean giftExtraTitle) {
        this.giftExtraTitle = giftExtraTitle;
    }

    /** Whether an extra title (the item offer) is shown above the panel. */
    public boolean hasTopHint() {
        return giftExtraTitle != null && giftExtraTitle.item != null;
    }

    public ProomGiftAuthorSelectData getProomSelectData() {
        return proomSelectData;
    }

    public void setProomSelectData(ProomGiftAuthorSelectData proomSelectData) {
        this.proomSelectData = proomSelectData;
    }

    public MultipkGiftAuthorSelectData getMultipkSelectData() {
        return multipkSelectData;
    }

    public void setMultipkSelectData(MultipkGiftAuthorSelectData multipkSelectData) {
        this.multipkSelectData = multipkSelectData;
    }

    /** A party room: the platform is the party room's. */
    public boolean isProom() {
        return GiftBaseCache.isProomPlatform(platform);
    }

    /** A PK room: the platform is the PK's. */
    public boolean isLinkPk() {
        return GiftBaseCache.isPkPlatform(platform);
    }

    /** A PK of several authors (SET_MULTIMEMBER). */
    public boolean isMultiPk() {
        return multiMember;
    }

    /** Whether the whole mic row or at least one seated user is picked. */
    public boolean hasProomReceiver() {
        return proomSelectData != null && (proomSelectData.isQuanMai() || proomSelectData.getSelectCount() > 0);
    }

    /** Whether every author or one of them is picked. */
    public boolean hasMultipkReceiver() {
        return multipkSelectData != null && multipkSelectData.hasSelected();
    }

    public boolean isRepeatDisabled() {
        return repeatDisabled;
    }

    public boolean isProxySupported() {
        return proxySupported;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public boolean isBoxEnabled() {
        return boxEnabled;
    }
}
