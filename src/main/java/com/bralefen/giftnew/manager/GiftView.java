package com.bralefen.giftnew.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GetLinkMembersListener;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.newimchat.newsyahello.NewSayHelloGiftDialog;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

/**
 * 礼物面板
 * 自定义view
 */
public class GiftView extends RelativeLayout implements View.OnClickListener {

    /**
     * Every public call is delegated to this manager. It is created with the field, before the
     * constructor body runs init.
     */
    private GiftViewManager manager = new GiftViewManager();

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        setOnClickListener(this);
        // Platform 4 inflates a different layout. The choice is made once at construction, so a
        // later setPlatform call does not swap the layout.
        if (GiftViewPlatFromState.platform == 4) {
            LayoutInflater.from(context).inflate(R.layout.a_ui_gift_view_layout03, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_gift_view, this);
        }
        // The manager receives this view only after the layout has been inflated into it.
        manager.init(context, this);
    }

    /**
     * Hides first and then drops the manager's callback, so the hide still runs with the callback
     * in place.
     */
    public void dismiss(boolean a_ui){
        manager.hide(a_ui);
        manager.setCallback(null);
    }

    /**
     * Same as showGiftWithCount with a count of 0.
     */
    public void showGift(int isareaover, String anchorId, String screen_id) {
        manager.setScreenId(screen_id);
        manager.show(isareaover, anchorId, screen_id, 0);
    }

    public void showGiftWithCount(int isareaover, String anchorId, String screen_id, int count) {
        manager.setScreenId(screen_id);
        manager.show(isareaover, anchorId, screen_id, count);
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        if (manager != null) {
            manager.setEventSubject(eventSubject);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the manager rejects an event, children receive nothing and false goes back to the
        // parent.
        if (!manager.handleDispatchTouchEvent(ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Drops the loaded gifts. */
    public void clear() {
        manager.clearData();
    }

    public void release() {
        manager.release();
    }

    public void setAnchor(AuchorBean bean) {
        manager.setAnchor(bean);
    }

    public void setFeed(BaseFocusFeed feed) {
        manager.setFeed(feed);
    }

    public void setSendListener(GiftSendListener sendListener) {
        manager.setSendListener(sendListener);
    }

    public void setPopupObserver(PopupViewObserver observer) {
        manager.setPopupObserver(observer);
    }

    public void setLocked(boolean b) {
        manager.setLocked(b);
    }

    public void setMode(int mode) {
        manager.setMode(mode);
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
        manager.setAuthor(author);
    }

    public void setMuted(boolean muted) {
        manager.setMuted(muted);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (manager != null) {
            manager.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks that no child consumes reach this listener, so tapping the backdrop
        // dismisses the panel with a_ui set to false.
        dismiss(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (manager != null) {
            manager.onDetachedFromWindow();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The manager only observes the event. Whether to intercept is still decided by
        // RelativeLayout.
        manager.onInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setPlatform(int platform) {
        this.platform = platform;
        manager.setPlatform(platform);
    }

    public void setCompact(boolean compact) {
        manager.setCompact(compact);
    }

    public void setSayHelloListener(boolean showSayHello, NewSayHelloGiftDialog.SayHelloListener sayHelloListener) {
        if (manager != null) {
            manager.setSayHelloListener(showSayHello, sayHelloListener);

        }
    }

    public void setTouchable(boolean b) {
        manager.setTouchable(b);
    }

    public void startLoading() {
        manager.showLoading(true);
    }

    /**
     * State is reset and data cleared before loading for the new screen id, and the loading
     * indicator is turned off last.
     */
    public void reload(String screen_id) {
        manager.reset();
        manager.clearData();
        manager.loadData(screen_id);
        manager.showLoading(false);
    }

    public void setLinkMembersListener(GetLinkMembersListener listener) {
        manager.setLinkMembersListener(listener);
    }

    public void setScrollController(ScrollController scrollController) {
        manager.setScrollController(scrollController);
    }

    public void setExtraTitle(GiftExtraTitleBean bean) {
        manager.setGiftExtraTitle(bean);
    }

    /**
     * Loads the gift list again when the gifts (or the gifts to give) have changed.
     */
    public void refresh(boolean gift, boolean give) {
        if (gift || give) {
            manager.reloadGiftData();
        }
    }

    /** Back to the first page, with no author picked. */
    public void resetState() {
        manager.reset();
    }

    /** A new room starts on the first page with no gifts of the last room. */
    public void onEnterRoom() {
        manager.reset();
        manager.clearData();
    }

    /** The panel's pages go back to their first position when the room's layout changes. */
    public void onLayoutChanged() {
        manager.resetGiftView();
    }

    /** Whether the panel shown takes no more than half of this view's height. */
    public boolean isHalfScreen() {
        View panel = getChildCount() > 0 ? getChildAt(0) : null;
        return panel != null && getHeight() > 0 && panel.getHeight() * 2 <= getHeight();
    }

    // ---- The game room's panel (GameBase): its room, callbacks and the buff shown over it.
    private int platform;
    private int scene;
    private String relateId;
    private AuchorBean author;
    private boolean support3DGift;
    private boolean supportVirtualGift;
    private com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup h5WatchGroup;
    private com.bralefen.detail.gift.model.list.GiftHalfBean halfBean;
    private com.bralefen.bean.comment.buff.BuffRoomEffectBean buffEffect;

    /** Opens the panel for the room's anchor, on the platform and room set before. */
    public void show() {
        manager.setScreenId(relateId);
        manager.show(platform, author == null ? null : author.uid, relateId, 0);
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }

    /** The room: its gift platform, its type ("live") and its id. */
    public void setRoomInfo(int platform, String type, String relateId) {
        this.platform = platform;
        this.relateId = relateId;
        manager.setPlatform(platform);
        manager.setRoomId(relateId);
    }

    // ---- The legacy room (LiveBase) calls these; the panel keeps what the room tells it. ----

    private boolean buffEnabled;
    private boolean skipPk;
    private boolean panelShown;
    private int panelType;
    private long giftTime;
    private String groupId;
    private String tjdot;
    private com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData authorData;
    private final java.util.HashMap<String, Boolean> followStates = new java.util.HashMap<>();

    public void setBuffEnabled(boolean enabled) {
        buffEnabled = enabled;
    }

    public void clearBuffEffect() {
        buffEnabled = false;
        hideBuffEffect();
    }

    public void refreshBuff(boolean enabled) {
        buffEnabled = enabled;
    }

    /** A room-wide buff effect (a trumpet's) is shown as the panel's buff. */
    public void showBuffRoomEffect(AuchorBean user, com.bralefen.bean.comment.buff.BuffRoomEffectBean effect) {
        buffEnabled = effect != null;
        showBuffEffect(user, effect);
    }

    public void setSkipPk(boolean skipPk) {
        this.skipPk = skipPk;
    }

    public void setShown(boolean shown) {
        panelShown = shown;
    }

    /** Opening the panel shows the gifts of the room's anchor; closing hides it. */
    public void showPanel(boolean show) {
        panelShown = show;
        if (!show) {
            dismiss(false);
        } else {
            show();
        }
    }

    public void refreshGiftList() {
        refresh(true, false);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void updateAuthors(String linkRoomId, com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData data) {
        authorData = data;
    }

    public com.bralefen.detail.gift.model.list.GiftHalfBean getGiftHalfBean() {
        return getHalfBean();
    }

    public void setGiftCallBack(com.bralefen.detail.gift.OnGiftCallBack callBack) {
        setOnGiftCallBack(callBack);
    }

    public void setPanelType(int type) {
        panelType = type;
    }

    /** The panel's gift list is of this platform, scene and room. */
    public void bindPlatform(int platform, String scene, String relateId) {
        setPlatform(platform);
        setRoomInfo(platform, scene, relateId);
    }

    public void setSupport3DGift(boolean support) {
        support3DGift = support;
    }

    public void setSupportVirtualGift(boolean support) {
        supportVirtualGift = support;
    }

    public void setCommonEventData(com.bralefen.finder.event.LiveRoomCommonEventData data) {
        manager.onRoomCommonEvent(data);
    }

    public void setOnGiftCallBack(com.bralefen.detail.gift.OnGiftCallBack callBack) {
        manager.setOnGiftCallBack(callBack);
    }

    public void setBackpackUseListener(com.bralefen.giftnew.manager.center.backpack.BackpackView.BackpackUseListener listener) {
        manager.setBackpackUseListener(listener);
    }

    public void setInvisibleCallBack(com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack callBack) {
        manager.setInvisibleCallBack(callBack);
    }

    public void setH5WatchGroup(com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup group) {
        h5WatchGroup = group;
    }

    /** The half-price state the panel was last given (the bar's gift button shows it). */
    public com.bralefen.detail.gift.model.list.GiftHalfBean getHalfBean() {
        return halfBean;
    }

    /** A room-wide buff runs: the anchor it is for and its effect over the panel. */
    public void showBuffEffect(AuchorBean anchor, com.bralefen.bean.comment.buff.BuffRoomEffectBean effect) {
        buffEffect = effect;
        setActivated(effect != null);
    }

    public void hideBuffEffect() {
        buffEffect = null;
        setActivated(false);
    }

    public void setTjdot(String tjdot) {
        this.tjdot = tjdot;
    }

    public void setGiftTime(long time) {
        giftTime = time;
    }

    /** Whether the viewer follows each receiver (uid to followed) of the panel's list. */
    public void updateFollowState(java.util.HashMap<String, Boolean> states) {
        if (states != null) {
            followStates.putAll(states);
        }
    }


    // ---- The legacy party room (LivePRoomBase) calls these: its room, its linked receivers. ----

    private String proomId = "";
    private String stateProomId = "";
    private boolean interactive;
    private boolean supportTuyaGift;
    private java.util.List<com.bralefen.live.layout.bean.ContentsBean> proomAuthors;

    /** The party room the panel sends in: the room's id and the one its live state holds ("" when left). */
    public void setProomId(String proomId, String stateProomId) {
        this.proomId = proomId == null ? "" : proomId;
        this.stateProomId = stateProomId == null ? "" : stateProomId;
        manager.setRoomId(android.text.TextUtils.isEmpty(this.proomId) ? relateId : this.proomId);
    }

    /** The feed (live) the gifts go with. */
    public void setFeedId(String feedId) {
        relateId = feedId;
        manager.setScreenId(feedId);
    }

    /** Where the panel was opened from (the room's gift source). */
    public void setSource(int source) {
        manager.setGiftSlot(source);
    }

    /** The panel of a room: its host view, its feed and the scene ("live"). */
    public void init(com.prinono.zego.PlayView playView, com.bralefen.bean.feed.LiveFeed feed, String scene) {
        if (feed != null) {
            setRoomInfo(platform, scene, feed.relateid);
            setFeed(feed);
        }
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** The room's anchor and the room (its relate id) the gifts go to. */
    public void setAnchorUid(AuchorBean anchor, String relateId) {
        setAuthor(anchor);
        this.relateId = relateId;
        manager.setRoomId(relateId);
    }

    public void setSupportTuyaGift(boolean support) {
        supportTuyaGift = support;
    }

    /** Whether the link gift row shows, and whether the viewer manages the private members. */
    public void setShowState(boolean show, boolean privateMembersManager) {
        manager.setShowGiftView(show, privateMembersManager);
    }

    /** Opens the panel on one receiver (the party room's mic anchor in its standard layout). */
    public void showGift(AuchorBean anchor, com.bralefen.bean.feed.LiveFeed feed, boolean proomMode) {
        if (!proomMode) {
            proomAuthors = null;
            manager.resetAuthors();
        }
        setFeed(feed);
        setAuthor(anchor);
        show();
    }

    /**
     * Opens the panel on the party room's linked receivers: the picked one (or the first) gets the
     * gift, and the panel's picks are told to the room's listener.
     */
    public void showProomGift(AuchorBean selected, com.bralefen.bean.feed.LiveFeed feed,
                              java.util.List<com.bralefen.live.layout.bean.ContentsBean> authors,
                              com.bralefen.detail.gift.GiftView.PRoomAuthorListener listener) {
        manager.setProomAuthorSelectListener(listener == null ? null : new com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener() {
            @Override
            public void onAuthorSelected(AuchorBean authorBean) {
                listener.onAuthorSelected(authorBean);
            }

            @Override
            public void onSelectionCleared() {
                listener.onClearSelection();
            }

            @Override
            public void onAuthorDeselected(AuchorBean bean) {
                listener.onAuthorUnselected(bean);
            }
        });
        setFeed(feed);
        updateProomAuthors(authors);
        AuchorBean receiver = selected;
        if (receiver == null && proomAuthors != null && !proomAuthors.isEmpty() && proomAuthors.get(0).content != null) {
            receiver = proomAuthors.get(0).content.author;
        }
        manager.updateProomAuthor(receiver, null);
        if (receiver != null) {
            setAuthor(receiver);
        }
        show();
    }

    /** The party room's linked receivers changed while the panel shows. */
    public void updateProomAuthors(java.util.List<com.bralefen.live.layout.bean.ContentsBean> authors) {
        proomAuthors = authors == null ? null : new java.util.ArrayList<>(authors);
    }

    /** The panel is up: the manager shows it by making this view visible and hides it with GONE. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
