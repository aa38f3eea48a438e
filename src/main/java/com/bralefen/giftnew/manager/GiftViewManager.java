package com.bralefen.giftnew.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GetLinkMembersListener;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.PkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import com.bralefen.giftnew.manager.bottom.GiftBottomView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.giftnew.manager.exp.ExpNumberPopupViewLazyHolder;
import com.bralefen.giftnew.manager.top.multimode.GiftMultiModeContainerLazyHolder;
import com.bralefen.giftnew.manager.top.title.GiftTitleViewLazyHolder;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageViewLazyHolder;
import com.bralefen.giftnew.repeatgift.funny.FunnyRepeatGiftViewLazyHolder;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.giftnew.manager.center.gift.GiftPanelView;
import com.bralefen.giftnew.manager.top.emperor.EmperorAuthor;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.newimchat.newsyahello.NewSayHelloGiftDialog;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the gift panel of LiveGiftView (live room) and GiftView (feeds and the say-hello dialog):
 * keeps the room's settings and receivers, fills the GiftPanelView of the inflated layout with the
 * gift list of the platform and tells the gift event subject which gift is picked, as the IM
 * chat's gift manager does; the bottom bar's send button sends the picked gift.
 */
public class GiftViewManager implements GiftPanelView.GiftSelectListener, GiftEventObserver {

    private static final String FROM = "GiftViewManager";

    private Context context;
    private ViewGroup root;
    private GiftPanelView panelView;
    /** The bar under the panel (send button, balance, receivers) where the layout has one. */
    private GiftBottomView bottomView;
    /** The "+Exp" popup over the bottom bar after a send. */
    private ExpNumberPopupViewLazyHolder expPopupHolder;
    /** The views over the panel, each made when its first gift event needs it. */
    private GiftTitleViewLazyHolder titleHolder;
    private FunnyRepeatGiftViewLazyHolder funnyRepeatHolder;
    private LiveVirtualImageViewLazyHolder virtualHolder;
    private GiftMultiModeContainerLazyHolder multiModeHolder;

    private GiftEventSubject eventSubject;
    private OnGiftCallBack giftCallBack;
    private GiftSendListener sendListener;
    private GetLinkMembersListener linkMembersListener;
    private GiftModel selectedGift;
    private GiftManagerCache.GetGiftListBeanCallBack giftListCallBack;
    private BackpackView.BackpackUseListener backpackUseListener;
    private PopupViewObserver popupViewObserver;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private ScrollController scrollController;
    private NewSayHelloGiftDialog.SayHelloListener sayHelloListener;
    private PkAuthorSelectListener pkAuthorSelectListener;
    private MultipkAuthorSelectListener multipkAuthorSelectListener;
    private ProomAuthorSelectListener proomAuthorSelectListener;
    private ProomGiftViewListener proomGiftViewListener;

    /** The author of the room or feed: the receiver when no other author is picked. */
    private AuchorBean anchor;
    /** The author picked in a PK, multi-PK or party-room author list. */
    private AuchorBean selectedAuthor;
    private EmperorAuthor emperorAuthor;
    private LinkPkGetPkInfoBean pkInfo;
    private MultipkGiftAuthorData multipkData;
    private ProomGiftAuthorData proomData;
    private final Map<String, Boolean> authorSelection = new HashMap<>();
    private BaseFocusFeed feed;
    private GiftExtraTitleBean extraTitle;
    private LiveRoomCommonEventData roomEventData;

    private int platform;
    private int giftSlot;
    private int mode;
    private int giftPosition;
    private int giftTabIndex;
    private int giftSubTab;
    private int giftViewHeight;
    private int pendingCount;
    private long userId;
    private String from = FROM;
    private String feedId;
    private String screenId;
    private String roomId;
    private String giftTag;
    private String splay;
    private String contributionRank;

    private boolean enabled = true;
    private boolean showing;
    private boolean loading;
    private boolean wealthEnough = true;
    private boolean giftTrigger;
    private boolean giftLocked;
    private boolean giftEnabled;
    private boolean showLinkGift;
    private boolean privateMembersManager;
    private boolean locked;
    private boolean muted;
    private boolean compact;
    private boolean touchable = true;
    private boolean showSayHello;
    private boolean released;

    /** The host view has inflated its layout; the panel in it is wired to this manager. */
    public void init(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
        View panel = root.findViewById(R.id.gift_view_panel);
        if (panel instanceof GiftPanelView) {
            panelView = (GiftPanelView) panel;
            panelView.setGiftSelectListener(this);
        }
        titleHolder = new GiftTitleViewLazyHolder(root);
        funnyRepeatHolder = new FunnyRepeatGiftViewLazyHolder(root);
        virtualHolder = new LiveVirtualImageViewLazyHolder(root);
        multiModeHolder = new GiftMultiModeContainerLazyHolder(root, DisplayUtils.isLandscape());
        View bottom = root.findViewById(R.id.bk);
        if (bottom instanceof GiftBottomView) {
            bottomView = (GiftBottomView) bottom;
            expPopupHolder = new ExpNumberPopupViewLazyHolder(root);
        }
    }

    public void setEventSubject(GiftEventSubject subject) {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        this.eventSubject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
        if (panelView != null) {
            panelView.onGiftEvent(subject);
        }
        if (titleHolder != null && subject != null) {
            titleHolder.bindSubject(subject);
            funnyRepeatHolder.subscribe(subject);
            virtualHolder.bindSubject(subject);
            multiModeHolder.attach(subject);
        }
        if (bottomView != null && subject != null) {
            bottomView.bindEventSubject(subject);
            expPopupHolder.attach(subject);
        }
    }

    // ---- attach, show, hide ----

    public void onAttach() {
        showing = true;
        // The bottom bar loads its balance view and asks for the account as the panel shows.
        post(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_SHOWED, FROM));
        post(GiftEvent.create(GiftEvent.TYPE.START_LOAD_PAY_BEAN_VIEW, FROM));
        post(GiftEvent.create(GiftEvent.TYPE.UPDATE_ACCOUNT, FROM));
        if (panelView != null) {
            panelView.onStart();
        }
        loadGiftList();
        if (giftCallBack != null) {
            giftCallBack.show();
        }
    }

    public void onDetach() {
        showing = false;
        if (panelView != null) {
            panelView.onStop();
        }
    }

    public void onAttachedToWindow() {
        onAttach();
    }

    public void onDetachedFromWindow() {
        onDetach();
    }

    /** GiftView's open: the screen's platform and the receiver, then the list of that platform. */
    public void show(int platform, String anchorId, String screenId, int count) {
        this.platform = platform;
        this.screenId = screenId;
        this.pendingCount = count;
        if (anchor == null && !TextUtils.isEmpty(anchorId)) {
            anchor = new AuchorBean();
            anchor.uid = anchorId;
        }
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        showing = true;
        loadData(screenId);
        if (giftCallBack != null) {
            giftCallBack.show();
        }
    }

    public void hide(boolean immediately) {
        dismissGiftView(immediately);
    }

    /** Hides the panel; the host hears of it through the gift callback. */
    public void dismissGiftView(boolean isDismiss) {
        showing = false;
        post(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, FROM));
        post(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_DISMISSED, FROM));
        if (panelView != null) {
            panelView.onHide();
        }
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        if (giftCallBack != null) {
            giftCallBack.dismiss();
        }
        if (backpackUseListener != null) {
            backpackUseListener.dismiss();
        }
    }

    public void setShowGiftView(boolean isShow, boolean isPrivateMembersManager) {
        this.showLinkGift = isShow;
        this.privateMembersManager = isPrivateMembersManager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGiftPanelEnabled(boolean enabled) {
        if (panelView != null) {
            panelView.setTabsEnabled(enabled);
        }
    }

    public void showLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoading(boolean loading, boolean wealthEnough) {
        this.loading = loading;
        this.wealthEnough = wealthEnough;
    }

    // ---- touches ----

    /** A hidden panel lets touches through to the room beneath; so does a GiftView made untouchable. */
    public boolean shouldDispatchTouch(MotionEvent ev) {
        return showing && touchable;
    }

    public boolean handleDispatchTouchEvent(MotionEvent ev) {
        return showing && touchable;
    }

    /** While a finger is on the panel the room's pager does not take the swipe. */
    public void onInterceptTouch(MotionEvent ev) {
        if (scrollController == null || ev == null) {
            return;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scrollController.requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollController.requestDisallowInterceptTouchEvent(false);
            scrollController.setTouchReleased(true);
        }
    }

    public void onInterceptTouchEvent(MotionEvent ev) {
        onInterceptTouch(ev);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    // ---- the gift list ----

    private void loadGiftList() {
        if (panelView == null) {
            return;
        }
        panelView.showLayout(platform, false);
        loading = true;
        panelView.requestGiftListBean(new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onGiftListBean(GiftListBean giftListBean) {
                loading = false;
                if (giftListCallBack != null) {
                    giftListCallBack.onGiftListBean(giftListBean);
                }
            }

            @Override
            public void onRepeat(List<GiftCustomRepeatBean> repeat) {
                if (giftListCallBack != null) {
                    giftListCallBack.onRepeat(repeat);
                }
            }

            @Override
            public void onFailure() {
                loading = false;
                if (giftListCallBack != null) {
                    giftListCallBack.onFailure();
                }
            }
        });
    }

    /** Only an enabled panel asks for its list again. */
    public void reloadGiftData() {
        if (enabled) {
            loadGiftList();
        }
    }

    public void updateGiftList() {
        loadGiftList();
    }

    public void loadData(String screenId) {
        this.screenId = screenId;
        loadGiftList();
    }

    public void clearGiftCache() {
        GiftManagerCache.getInstance().clearRoomCache();
    }

    public void clearData() {
        if (panelView != null) {
            panelView.bindData(null, false);
        }
    }

    public void reset() {
        resetGiftView();
        resetAuthors();
    }

    public void resetGiftView() {
        if (panelView != null) {
            panelView.resetPagerPosition();
        }
    }

    public void setGiftListCallBack(GiftManagerCache.GetGiftListBeanCallBack callback) {
        this.giftListCallBack = callback;
    }

    public void setGiftIds(String from, String contributionRank) {
        this.from = from;
        this.contributionRank = contributionRank;
    }

    public void setGiftTabIndex(int tabGroupIndex) {
        this.giftTabIndex = tabGroupIndex;
    }

    public void setGiftSubTab(int position) {
        this.giftSubTab = position;
    }

    public void setGiftViewType(int displayType) {
        this.platform = displayType;
        if (panelView != null) {
            panelView.showLayout(displayType, false);
        }
    }

    public void setPlatform(int platform) {
        setGiftViewType(platform);
    }

    public void showGiftModel(GiftModel giftModel) {
        if (giftModel != null && panelView != null) {
            panelView.positionWithGift(giftModel.giftid, null, 0);
        }
    }

    // ---- receivers ----

    public void setAnchorInfo(AuchorBean bean) {
        this.anchor = bean;
        post(GiftEvent.createWithData(GiftEvent.TYPE.SET_LIVE_AUTHOR, FROM, bean));
        post(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, FROM, bean));
        if (panelView != null) {
            panelView.setAuchorBean(bean);
        }
    }

    public void setAnchorBean(AuchorBean bean) {
        setAnchorInfo(bean);
    }

    public void setAnchor(AuchorBean bean) {
        setAnchorInfo(bean);
    }

    public void setAuthor(AuchorBean author) {
        this.selectedAuthor = author;
    }

    public void setEmperorAuthor(EmperorAuthor author) {
        this.emperorAuthor = author;
    }

    public void setAuthorSelection(Map<String, Boolean> states) {
        authorSelection.clear();
        if (states != null) {
            authorSelection.putAll(states);
        }
    }

    /** Drops the PK, multi-PK and party-room authors: the gift goes to the room's author again. */
    public void resetAuthors() {
        selectedAuthor = null;
        pkInfo = null;
        multipkData = null;
        proomData = null;
        authorSelection.clear();
    }

    public void showPkInfo(LinkPkGetPkInfoBean pkBean) {
        this.pkInfo = pkBean;
    }

    public void updateMultipkAuthor(AuchorBean anchorBean, MultipkGiftAuthorData data) {
        this.multipkData = data;
        if (anchorBean != null) {
            selectedAuthor = anchorBean;
        }
    }

    public void updateProomAuthor(AuchorBean anchorBean, ProomGiftAuthorData data) {
        this.proomData = data;
        if (anchorBean != null) {
            selectedAuthor = anchorBean;
        }
    }

    // ---- the room ----

    /** The room's platform, where the panel was opened from and the feed the gifts go with. */
    public void sendGift(int platform, String from, String feedId, int count) {
        this.platform = platform;
        this.from = from;
        this.feedId = feedId;
        this.pendingCount = count;
        post(GiftEvent.createWithData(GiftEvent.TYPE.SWITCH_PLATFORM, FROM, platform));
        post(GiftEvent.createWithData(GiftEvent.TYPE.SET_FEED_ID, FROM, feedId));
        // The exp bar (GiftExpIndicatorManager) is on for a signed-in user and shows the level, as the chat panel's show does;
        // the room opens the panel here, once the panel's subject is bound.
        post(GiftEvent.createWithData(GiftEvent.TYPE.CHECK_EXP_ENABLE, FROM, com.bralefen.user.UserUtilsLite.isUserLogin()));
        post(GiftEvent.create(GiftEvent.TYPE.UPDATE_OBTAINED_EXP, FROM));
    }

    public void setSplay(String splay) {
        this.splay = splay;
    }

    /**
     * Puts the panel on a gift given by id and/or name: the callers pass the gift id, its name,
     * its category type, -1 (any pay type) and the room's index; the panel's locateWishGift takes
     * exactly these.
     */
    public void sendGiftRequest(String giftId, String giftName, int categoryType, int needPay, int index) {
        if (panelView != null) {
            panelView.locateWishGift(giftId, giftName, categoryType, needPay, index);
        }
    }

    private void post(GiftEvent event) {
        if (eventSubject != null) {
            eventSubject.postEvent(event);
        }
    }

    /**
     * The picked gift goes to the host's callback and, as SELECTED_GIFT_UPDATE_TOP, to the views
     * above the panel; in the say-hello dialog the say-hello listener takes it instead.
     */
    @Override
    public void onGiftSelected(GiftModel gift) {
        selectedGift = gift;
        // The bottom bar sends the real gift of a multi-mode one, with a burst run made for it.
        GiftModel subGift = gift.getRealGiftModel();
        post(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT, FROM, subGift));
        post(GiftEvent.createWithData(GiftEvent.TYPE.CREATE_GIFT_BURSTS_BEAN, FROM, subGift));
        // A gift that may be sent now turns the send button on (once no wait runs); a PK gift on
        // its repeat cooldown stops the repeat and keeps it off.
        if (subGift.canSendPKFreeGift()) {
            post(GiftEvent.create(GiftEvent.TYPE.CHECK_REPEAT_TIME_OVER, FROM));
        } else {
            post(GiftEvent.create(GiftEvent.TYPE.STOP_REPEAT_TIMER, FROM));
            post(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, FROM, false));
        }
        if (giftCallBack != null) {
            giftCallBack.onGiftSelected(gift);
        }
        if (showSayHello && sayHelloListener != null) {
            sayHelloListener.onGiftSelected(gift);
            return;
        }
        post(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, FROM, gift));
    }

    @Override
    public void onGiftUnselected() {
        selectedGift = null;
        post(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT, FROM));
        post(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, FROM, false));
        post(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP, FROM));
    }

    /** A send of the bottom bar has gone through: GiftView's host hears of it. */
    @Override
    public void onGiftEvent(GiftEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == GiftEvent.TYPE.SEND_GIFT_SUCCESS || event.type == GiftEvent.TYPE.SEND_GIFT_SUCCESS_UPDATE_EXP) {
            if (sendListener != null) {
                sendListener.onGiftSent();
            }
        }
    }

    @Override
    public void onBattleGiftClick(GiftModel gift, int sourceType) {
        if (giftCallBack != null) {
            giftCallBack.onClickBattleGift(gift, sourceType);
        }
        dismissGiftView(false);
    }

    @Override
    public void onH5DialogGiftClick(GiftModel gift) {
        onGiftSelected(gift);
    }

    // ---- settings ----

    public void setOnGiftCallBack(OnGiftCallBack callBack) {
        this.giftCallBack = callBack;
    }

    public void setCallback(OnGiftCallBack callBack) {
        this.giftCallBack = callBack;
    }

    public void setSendListener(GiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setBackpackUseListener(BackpackView.BackpackUseListener listener) {
        this.backpackUseListener = listener;
    }

    public void setPopupViewObserver(PopupViewObserver observer) {
        this.popupViewObserver = observer;
    }

    public void setPopupObserver(PopupViewObserver observer) {
        this.popupViewObserver = observer;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack cb) {
        this.invisibleCallBack = cb;
    }

    public void setLinkMembersListener(GetLinkMembersListener listener) {
        this.linkMembersListener = listener;
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void setPkAuthorSelectListener(PkAuthorSelectListener listener) {
        this.pkAuthorSelectListener = listener;
    }

    public void setMultipkAuthorSelectListener(MultipkAuthorSelectListener listener) {
        this.multipkAuthorSelectListener = listener;
    }

    public void setProomAuthorSelectListener(ProomAuthorSelectListener listener) {
        this.proomAuthorSelectListener = listener;
    }

    public void setProomGiftViewListener(ProomGiftViewListener listener) {
        this.proomGiftViewListener = listener;
    }

    public void setSayHelloListener(boolean showSayHello, NewSayHelloGiftDialog.SayHelloListener listener) {
        this.showSayHello = showSayHello;
        this.sayHelloListener = listener;
    }

    public void setGiftExtraTitle(GiftExtraTitleBean bean) {
        this.extraTitle = bean;
    }

    public void onRoomCommonEvent(LiveRoomCommonEventData data) {
        this.roomEventData = data;
    }

    public void setGiftTrigger(boolean giftTrigger) {
        this.giftTrigger = giftTrigger;
    }

    public void setGiftTag(String giftTag) {
        this.giftTag = giftTag;
    }

    public void setGiftSlot(int giftSlot) {
        this.giftSlot = giftSlot;
        post(GiftEvent.createWithData(GiftEvent.TYPE.SET_SOURCE, FROM, giftSlot));
    }

    public void setGiftLocked(boolean locked) {
        this.giftLocked = locked;
    }

    public void setGiftEnabled(boolean enabled) {
        this.giftEnabled = enabled;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setGiftPosition(int position) {
        this.giftPosition = position;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setGiftViewHeight(int height) {
        this.giftViewHeight = height;
        if (panelView != null && panelView.getLayoutParams() != null) {
            panelView.getLayoutParams().height = height;
            panelView.requestLayout();
        }
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setFeed(BaseFocusFeed feed) {
        this.feed = feed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void release() {
        released = true;
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        if (panelView != null) {
            panelView.onDestroy();
        }
        if (bottomView != null) {
            bottomView.destroy();
            expPopupHolder.detach();
        }
        if (titleHolder != null) {
            titleHolder.release();
            funnyRepeatHolder.removeView();
            virtualHolder.release();
            multiModeHolder.detach();
        }
        giftCallBack = null;
        giftListCallBack = null;
        sendListener = null;
    }
}
