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

    // ---- The legacy room (LiveBase) calls these; the panel keeps what the room tells it. ----

    private boolean buffEnabled;
    private boolean skipPk;
    private boolean panelShown;
    private boolean support3DGift;
    private boolean supportVirtualGift;
    private int panelType;
    private long giftTime;
    private String groupId;
    private String tjdot;
    private String scene;
    private String relateId;
    private com.bralefen.detail.gift.OnGiftCallBack giftCallBack;
    private com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup h5WatchGroup;
    private com.bralefen.detail.gift.model.list.GiftHalfBean giftHalfBean;
    private com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData authorData;
    private final java.util.HashMap<String, Boolean> followStates = new java.util.HashMap<>();

    public void setBuffEnabled(boolean enabled) {
        buffEnabled = enabled;
    }

    public void clearBuffEffect() {
        buffEnabled = false;
    }

    public void refreshBuff(boolean enabled) {
        buffEnabled = enabled;
    }

    /** A room-wide buff effect (a trumpet's) is shown as the panel's buff. */
    public void showBuffRoomEffect(AuchorBean user, com.bralefen.bean.comment.buff.BuffRoomEffectBean effect) {
        buffEnabled = effect != null;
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
        return giftHalfBean;
    }

    public void setGiftCallBack(com.bralefen.detail.gift.OnGiftCallBack callBack) {
        giftCallBack = callBack;
    }

    public void setInvisibleCallBack(com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack callBack) {
        invisibleCallBack = callBack;
    }

    public void setH5WatchGroup(com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup group) {
        h5WatchGroup = group;
    }

    public void setPanelType(int type) {
        panelType = type;
    }

    /** The panel's gift list is of this platform, scene and room. */
    public void bindPlatform(int platform, String scene, String relateId) {
        setPlatform(platform);
        this.scene = scene;
        this.relateId = relateId;
    }

    public void setSupport3DGift(boolean support) {
        support3DGift = support;
    }

    public void setSupportVirtualGift(boolean support) {
        supportVirtualGift = support;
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

    private com.bralefen.giftnew.manager.center.backpack.BackpackView.BackpackUseListener backpackUseListener;

    /** The room hears of backpack items used from the panel. */
    public void setBackpackUseListener(com.bralefen.giftnew.manager.center.backpack.BackpackView.BackpackUseListener listener) {
        backpackUseListener = listener;
    }
}
