/*
 * Drives a chat gift panel by binding an ImChatGiftView's child views and coordinating them almost
 * entirely by posting GiftEvent objects to one shared GiftEventSubject, which this manager also
 * observes. Shared state such as the platform, feed id, anchor, receiver and selected gift lives
 * in viewData, and most public setters both update it and post a matching event. bindView must run
 * before setEventSubject, which uses the child views without null checks, and both must run before
 * any setter that posts events. Selecting a gift runs a long chain of checks that either commits
 * the selection or clears it and resets the send button. Show and hide go through animations whose
 * listeners post the shown or dismissed events, while EventBus subscriptions react to charge
 * results, gift long clicks and discount pushes.
 */
package com.bralefen.imgift.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.EncryptBean;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftViewCheckUserCallback;
import com.bralefen.detail.gift.KeyboardHeightObserver;
import com.bralefen.detail.gift.KeyboardHeightProvider;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEvent.TYPE;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.imchat.redpacket.PublishRedPacketView;
import com.bralefen.imgift.ImChatGiftViewLayoutHelper;
import com.bralefen.imgift.data.GiftViewData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftQueueTipsData;
import com.bralefen.imgift.event.GiftLongClickEvent;
import com.bralefen.imgift.manager.bottom.ImChatGiftTopbar;
import com.bralefen.imgift.manager.center.gift.ImChatGiftPanelView;
import com.bralefen.imgift.manager.exp.ExpNumberPopupView;
import com.bralefen.imgift.manager.top.GiftLeftView;
import com.bralefen.imgift.manager.top.GiftTopView;
import com.bralefen.imgift.manager.virtual.LiveVirtualImageView;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.newimchat.newsyahello.NewSayHelloGiftDialog;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushFirstSendGiftDiscountBean;
import com.bralefen.redpacket.RedPacketManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtilsLite;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.vip.VipMemberManager;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as an observer of the same GiftEventSubject it posts to, so events posted here can reach
 * onGiftEvent as well as the child views. It also implements WeakHandler.IHandler so the delayed
 * hide, message 100, arrives in handleMessage on the main thread.
 */
public class ImChatGiftViewManager implements GiftEventObserver, WeakHandler.IHandler {
    private boolean attached = false;
    private ImChatGiftView giftView;
    private ViewGroup container;
    private ImChatGiftPanelView panelView;
    private GiftTopView topView;
    private GiftLeftView leftView;
    private ImChatGiftTopbar topbar;
    public LiveVirtualImageView virtualImageView;
    private ExpNumberPopupView expPopupView;
    private GiftEventSubject eventSubject;
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Read when the show animation ends, where it opens the backpack; showBackpack clears it again
     * so a later plain show does not reopen the backpack.
     */
    private boolean fromBackpack;//显示后是否打开背包

    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation showAnimationAlt;
    private Animation hideAnimationAlt;

    private Animation.AnimationListener showAnimationListener;
    private Animation.AnimationListener hideAnimationListener;

    /**
     * Single mutable state object read by the selection checks, platform switching and red packet
     * flows; setters write it directly rather than keeping copies.
     */
    private GiftViewData viewData = new GiftViewData();
    /**
     * Set only by the hide animation's start and cleared at its end. While it is true,
     * dispatchTouchEvent swallows touches and hideGiftView does not start a second hide animation.
     * The show animation never sets it.
     */
    private boolean animating = false;
    /**
     * Set by destroy and cleared again by initRoom, so a destroyed manager can be reused for a new
     * room. isActivityFinishing, handleMessage and showGiftView all check it.
     */
    private boolean destroyed = false;
    private int tickCount = 0;
    /**
     * Bound to the main looper, so the delayed hide posted by HIDE_GIFT_VIEW_DELAY runs on the UI
     * thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private PopupViewObserver popupObserver;
    private ImChatGiftViewLayoutHelper layoutHelper = new ImChatGiftViewLayoutHelper();

    /**
     * Tears down in a fixed order. The event subject is destroyed first, then each child view is
     * released if it was bound, then pending work is stopped. eventSubject is dereferenced without
     * a check, so destroy must not be called before setEventSubject.
     */
    public void destroy() {
        destroyed = true;
        eventSubject.destroy();
        if (panelView != null) {
            panelView.destroy();
        }
        if (topView != null) {
            topView.release();
        }
        if (leftView != null) {
            leftView.release();
        }
        if (virtualImageView != null) {
            virtualImageView.release();
        }
        if (expPopupView != null) {
            expPopupView.release();
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
        if (topbar != null) {
            topbar.onPause();
        }
        if (keyboardHeightProvider != null) {
            // The observer is detached before close so a late keyboard callback cannot adjust
            // margins on a view that is being torn down.
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
        }
    }

    private HttpTask requestTask;


    /**
     * Loads four animations, portrait and landscape show and hide. The two show animations share
     * one listener and the two hide animations share another, so the end-of-animation work is the
     * same in either orientation. The listeners must be created before they are attached, which is
     * why they are built first.
     */
    private void initAnimations(){
        showAnimationListener = createShowListener();
        hideAnimationListener = createHideListener();
        showAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_show_portrait);
        showAnimation.setAnimationListener(showAnimationListener);
        hideAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_hide_portrait);
        hideAnimation.setAnimationListener(hideAnimationListener);
        showAnimationAlt = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_show_landscape);
        showAnimationAlt.setAnimationListener(showAnimationListener);
        hideAnimationAlt = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_hide_landscape);
        hideAnimationAlt.setAnimationListener(hideAnimationListener);
    }

    /**
     * Reports true when destroy has run or no view or context is bound. Otherwise it defers to the
     * hosting Activity's isFinishing, which requires the bound view's context to be an Activity.
     * Listeners and callbacks use it to skip work after the screen is going away.
     */
    private boolean isActivityFinishing() {
        if (destroyed) {
            return true;
        }
        if (giftView != null && giftView.getContext() != null) {
            Activity activity = (Activity) giftView.getContext();
            return activity.isFinishing();
        }
        return true;
    }

    /**
     * The listener is shared by both show animations and is also invoked by hand on low-end
     * devices from showGiftView.
     */
    private Animation.AnimationListener createShowListener() {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Makes the panel visible as soon as the animation starts, so the slide-in is
                // drawn.
                giftView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationEnd(Animation arg0) {
                // Animation end can arrive after the screen started finishing. Bailing out here
                // avoids posting events to views that are already released.
                if (isActivityFinishing()) {
                    return;
                }
                // 发送显示事件
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_SHOWED, "show"));
                // Visibility is set again after the event because an observer of GIFT_VIEW_SHOWED
                // may have changed it.
                giftView.setVisibility(View.VISIBLE);
                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UPDATE_OBTAINED_EXP, "initAnimation"));
                }
                //从背包打开
                if (fromBackpack) {
                    showBackpack();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        };
    }

    /**
     * The listener is shared by both hide animations. It brackets the run with the animating flag.
     */
    private Animation.AnimationListener createHideListener() {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                if (isActivityFinishing()) {
                    return;
                }
                // The view becomes INVISIBLE rather than GONE. hideGiftView compares against
                // INVISIBLE to decide whether a hide is still needed.
                giftView.setVisibility(View.INVISIBLE);

                // 取消其它正在显示的 View
                notifyDismissed();

                // The flag is reset only after the dismissal has been announced, so touches stay
                // blocked until the panel is fully gone.
                animating = false;
                giftView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        };
    }


    /**
     * Used by both the immediate and the animated hide paths, so observers get exactly one
     * dismissal per visible-to-hidden transition. It notifies the popup observer under the key
     * "gift" and then posts GIFT_VIEW_DISMISSED.
     */
    private void notifyDismissed() {
        if (popupObserver != null) {
            popupObserver.onPopupDismiss("gift");
        }
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_DISMISSED, "handleOtherDismiss"));
    }

    /**
     * A gift list fetch is requested only when changePlatform reports a real change. Selecting the
     * current platform again does not refetch.
     */
    private void requestGiftList(int platform) {
        if (changePlatform(platform)) {
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GET_GIFT_LIST, "giftView"));
        }
    }

    /**
     * 获取红包规则
     */
    private void requestRedPacketRule() {
        // On success the parsed rule replaces redPacketRule. On failure nothing changes, so the
        // rule stays null until a request succeeds. showPublishFragment passes whatever value is
        // current at that moment.
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject object) {
                redPacketRule = parseRedPacketRule(object);
            }

            @Override
            public void onFailure(HttpError error, int httpCode, String throwable, JSONObject errorResponse) {
            }
        };

        // The only query parameter is "f" with the configured origin. The token travels in the
        // secured POST body instead of the URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("f", XpackConfig.getFrom());
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.RED_PACKET_RULE, map);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(request);
    }

    /**
     * View.isShown is true only when the panel and all of its ancestors are visible and attached.
     * Most toasts in the selection chain are gated on it so a hidden panel stays silent.
     */
    private boolean isViewShown() {
        if (giftView != null) {
            return giftView.isShown();
        } else {
            return false;
        }
    }

    /**
     * Returns false and does nothing when the platform is unchanged. For example, going from 4 to
     * 31 stores 31, posts SWITCH_PLATFORM, requests the anchor's gift filter list if an anchor uid
     * exists, refreshes the extra title with the downgrade tip and returns true.
     */
    private boolean changePlatform(int platform) {
        if (viewData.platform == platform) {
            return false;
        }
        viewData.platform = platform;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SWITCH_PLATFORM, "platformChanged", platform));
        // The filter request carries the platform always, and carries public_room_id and room_id
        // only when those values are non-empty.
        if (viewData.anchor != null && !TextUtils.isEmpty(viewData.anchor.getUid())) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("platform", platform);
            if (!TextUtils.isEmpty(viewData.publicRoomId)) {
                params.put("public_room_id", viewData.publicRoomId);
            }
            if (!TextUtils.isEmpty(viewData.feedId)) {
                params.put("room_id", viewData.feedId);
            }
            HostSpecifiedGiftListFilter.INSTANCE.requestGiftFilterList(viewData.anchor.getUid(), params);
        }
        refreshExtraTitle(true);
        return true;
    }

    /**
     * Without a feed id there is no room to ask about, so the request is skipped entirely.
     */
    private void refreshExtraTitle(boolean showDowngradeTip) {
        if (!TextUtils.isEmpty(viewData.feedId)) {
            GiftExtraTitleManager.getInstance().requestExtraTitle(viewData.feedId, viewData.platform, viewData.publicRoomId, showDowngradeTip);
        }
    }

    /**
     * Posts the version first and the say-hello flag when source is 105. It then switches the
     * platform and posts CHECK_GIFT_VERSION last, so the check runs after version and platform are
     * both in place. initRoom passes its channelName, source and mode as version, platform and
     * source.
     */
    private void setGiftVersion(String version, int platform, int source) {
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_GIFT_VERSION_POS, "giftView", version));//设置礼物版本
        if (source == 105) {//打招呼
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_GIFT_SAYHELLO, "giftView"));
        }
        changePlatform(platform);
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "giftView"));
    }

    /**
     * Runs on the UI thread through JobWorker. It refreshes PK gift state in the panel, then
     * re-evaluates the send button for the selected gift. For a PK free gift it posts an enable
     * state of !isSendDisabled(), but only when a receiver is set and, for privilege gifts, only
     * when the user's level meets the gift's required level.
     */
    private void checkPkGiftSelect() {
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {
                if (panelView != null) {
                    panelView.refreshPkGiftState();
                }
                if (viewData == null) {
                    return;
                }
                GiftModel gift = viewData.selectedGift;
                if (gift != null && gift.canSendPKFreeGift()) {
                    //权限检查
                    if (gift.isPrivilegeGift()) {
                        if (gift.property != null) {
                            if (gift.property.level > 0) {
                                // For example, a user at level 5 with a gift that requires level
                                // 10 returns here, so the button state is left as it was.
                                if (UserUtilsLite.getUserLevel() < gift.property.level) {
                                    return;
                                }
                            }
                        }
                    }
                    // Pk重复礼物按钮状态
                    if (viewData.receiver != null) {
                        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SEND_BUTTON_ENABLE, "checkPKGiftSelect-canSendPKFreeGift", !viewData.isSendDisabled()));
                    }
                }
            }
        });
    }

    /**
     * Stores the feed id and clears the destroyed flag before comparing. When source already
     * equals the current platform it returns early, keeping the current list, selection and repeat
     * switches. Otherwise it clears the selection and list, applies version and platform, and
     * reloads the repeat switches.
     */
    public void initRoom(int source, String channelName, String feedid, int mode) {
        destroyed = false;
        viewData.feedId = feedid;
        if (source == viewData.platform) {
            return;
        }
        if (panelView != null) {
            panelView.clearSelection(true);
            panelView.setGiftList(null, viewData.landscape);
        }
        setGiftVersion(channelName, source, mode);
        // The normal repeat switch defaults to on when the preference is missing (default 1). The
        // PK repeat switch defaults to off (default 0).
        viewData.customRepeatNormalSwitch = PreferenceManagerLite.getIntPref("new_consecutive_normal_switch", 1) == 1;
        viewData.customRepeatPkSwitch = PreferenceManagerLite.getIntPref("new_consecutive_pk_switch", 0) == 1;
    }

    /**
     * Registers this manager as an observer and hands the same subject to every child view so they
     * all share one event channel. The child views are used without null checks, so bindView must
     * have run first.
     */
    public void setEventSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
        panelView.setEventSubject(subject);
        topView.bindEventSubject(subject);
        leftView.bindEventSubject(subject);
        topbar.bindEventSubject(subject);
        virtualImageView.bindEventSubject(subject);
        expPopupView.bindEventSubject(subject);
    }

    /**
     * Looks up every child view from the given layout and wires the selection listener, then
     * builds the animations. The red packet rule is fetched on every bind. Must precede
     * setEventSubject and any call that posts events.
     */
    public void bindView(Context context, ImChatGiftView view) {
        this.giftView = view;
        view.setManager(this);
        container = view.findViewById(R.id.im_chat_gift_container);
        panelView = view.findViewById(R.id.im_chat_gift_panel);
        topView = view.findViewById(R.id.im_chat_gift_top_view);
        topbar = view.findViewById(R.id.im_chat_gift_topbar);
        virtualImageView = view.findViewById(R.id.im_chat_gift_virtual_image);
        expPopupView = view.findViewById(R.id.im_chat_gift_exp_popup);
        leftView = view.findViewById(R.id.im_chat_gift_left_view);
        // The layout helper gets the container and the bottom spacer.
        layoutHelper.attach(container, view.findViewById(R.id.im_chat_gift_bottom_space));
        panelView.setGiftSelectListener(giftSelectListener);
        attached = true;
        initAnimations();
        requestRedPacketRule();
        // The keyboard height provider exists only for Activity contexts. Without it,
        // SHOW_BACKPACK_SEARCH leaves margins untouched.
        if (context instanceof Activity) {
            keyboardHeightProvider = new KeyboardHeightProvider((Activity) context);
        }
    }

    public boolean hasSelectedGift() {
        return viewData.selectedGift != null;
    }

    public void registerEventBus() {
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this))
            EventBusManager.getInstance().getDefaultBus().register(this);
        if (!EventBusManager.getInstance().getExtraBus().isRegistered(this))
            EventBusManager.getInstance().getExtraBus().register(this);
    }

    /**
     * Mirrors registerEventBus. Each bus is unregistered only if this manager is registered there,
     * so calling it twice does no harm.
     */
    public void unregisterEventBus() {
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this))
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        if (EventBusManager.getInstance().getExtraBus().isRegistered(this))
            EventBusManager.getInstance().getExtraBus().unregister(this);
    }

    /**
     * Asks the enclosing scroll controller not to intercept while a finger is down or moving over
     * the panel, and releases it on up or cancel. Other actions leave the request unchanged.
     */
    public void onInterceptTouchEvent(MotionEvent event) {
        if (scrollController != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
    }

    /**
     * Returns false while the hide animation runs, so touches fall through during the slide-out.
     * Otherwise scrolling of the outer controller is disabled for the whole gesture and re-enabled
     * on up or cancel, and the touch is consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animating) {
            return false;
        }

        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.setScrollEnabled(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
            }
        }
        return true;
    }


    public void closeSendButton() {
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.CLOSE_SEND_BUTTON, "imclose"));
    }

    /**
     * The anchor also becomes the receiver. Three events let the author, receiver and virtual
     * image views each update.
     */
    public void setAnchorBean(AuchorBean bean) {
        viewData.anchor = bean;
        viewData.receiver = bean;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_LIVE_AUTHOR, "setAnchorBean", bean));
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_RECEIVER_GIFT_AUTHOR, "setAnchorBean", bean));
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_VIRTUAL_LIVE_AUTHOR, "setAnchorBean", bean));
    }

    public void setDefaultPosition() {
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_POSITION_O, "setDefaultPosition"));
    }

    /**
     * Handles the events this manager reacts to itself. Each case returns at once, and types not
     * listed are ignored here because the child views handle them.
     */
    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {

            case HIDE_GIFT_VIEW:
                hideGiftView(false);
                return;
            case CLICK_OPEN_BACKPACK:
                showBackpack();
                return;
            // After the backpack closes, the last selection is replayed through the selection
            // listener so the whole check chain and its UI events run again.
            case CLICK_CLOSE_BACKPACK: {
                closeBackpack();
                // 选中上一次的礼物
                GiftModel model = viewData.selectedGift;
                if (model != null) {
                    if (giftSelectListener != null) {
                        giftSelectListener.onGiftSelect(model);
                    }
                }
                return;
            }
            case NOTIFY_NOBLE_VISIBLE:
                if (invisibleCallBack != null) {
                    invisibleCallBack.onInvisibleCallBack();
                }
                return;
            case SHOW_GIFT_NEW:
                // The event data is unboxed as a Boolean, so this event must carry a non-null
                // Boolean.
                viewData.showGiftNew = (Boolean) event.data;
                if (giftCallBack != null) {
                    giftCallBack.showNewTips(viewData.showGiftNew);
                }
                return;
            // Cancels a pending delayed hide, message 100, if any.
            case REMOVE_DELAY_HIDE_GIFT_VIEW:
                handler.removeMessages(100);
                return;

            case HIDE_GIFT_VIEW_DELAY:
                // Any earlier delayed hide is removed first, so each event restarts the 2000 ms
                // countdown instead of stacking hides.
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 2000);
                return;
            case GIFT_ITEM_VIEW_CHANGED: {
                String giftId = (String) event.data;
                if (panelView != null) {
                    panelView.updateGiftItem(giftId);
                    // The single item is redrawn at once and the whole panel is refreshed 300 ms
                    // later.
                    panelView.postDelayed(() -> refreshPanel(), 300);
                }
                return;
            }
            // Handled only when a callback exists and the data is a WrapperSendGiftQueueTipsData.
            // The success callback fires whenever a chat bean is present. The send animation plays
            // only if the panel's current selection has the same gift id as the sent gift, the
            // screen is not cleared, and isShowGiftAn is set.
            case SEND_GIFT_SUCCESS_QUEUE_TIPS: {
                if (giftCallBack != null) {
                    boolean isShowGiftAn = false;
                    boolean isCustomRepeat = false;
                    GiftModel gift;
                    if (event.data instanceof WrapperSendGiftQueueTipsData) {
                        gift = ((WrapperSendGiftQueueTipsData) event.data).giftModel;
                        ChatGift bean = ((WrapperSendGiftQueueTipsData) event.data).chatBean;
                        if (bean != null) {
                            giftCallBack.sendGiftSuccess(bean, gift);
                        }
                        isShowGiftAn = ((WrapperSendGiftQueueTipsData) event.data).isShowGiftAn;
                        isCustomRepeat = ((WrapperSendGiftQueueTipsData) event.data).isCustomRepeat;
                        GiftModel current = panelView.getSelectedGift();
                        if (current != null && TextUtils.equals(current.giftid, gift.giftid)) {
                            if (giftCallBack.isClearScreen()) {
                                return;
                            }
                            if (isShowGiftAn) {//单次
                                giftCallBack.sendGiftAnimation(gift, panelView.getSelectedItemView());
                            }
                        }
                    }
                }
                return;
            }
            case NO_ENOUGH_SUN_BALANCE:
                if (giftCallBack != null) {
                    giftCallBack.noEnoughSunBalance();
                }
                return;
            case FOLLOW_AUTHOR:
                if (event.data instanceof AuchorBean) {
                    if (giftCallBack != null) {
                        giftCallBack.follow(((AuchorBean) event.data).uid, viewData.feedId);
                    }
                }
                return;
            case CALLBACK_SAY_HELLO:
                if (sayHelloListener != null) {
                    if (event.data instanceof GiftModel) {
                        sayHelloListener.onGiftSelected((GiftModel) event.data);
                    }
                }
                return;
            case SET_GIFT_HALF:
                // Null data clears the half-price info. A GiftHalfBean replaces it, and any other
                // type leaves the old value.
                if (event.data == null) {
                    viewData.giftHalf = null;
                }
                if (event.data instanceof GiftHalfBean) {
                    viewData.giftHalf = ((GiftHalfBean) event.data);
                }
                return;
            case UPDATE_GIFT_EXTRA:
            case SWITCH_ACCOUNT:
                // Both cases refresh the extra title without the downgrade tip that a platform
                // change shows.
                refreshExtraTitle(false);
                return;
            case PK_TIMER_CHECK_SELECT:
                checkPkGiftSelect();
                return;
            case SHOW_BACKPACK_SEARCH: {
                // The data is unboxed as a boolean and must be non-null. Opening starts keyboard
                // tracking and lifts the panel by the keyboard height through its bottom margin.
                // Closing resets the margin to 0 and stops tracking.
                boolean opened = (boolean) event.data;
                KeyboardHeightProvider heightProvider = keyboardHeightProvider;
                if (heightProvider != null) {
                    if (opened) {
                        heightProvider.start();
                        heightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
                            @Override
                            public void onKeyboardHeightChanged(int keyboardHeight, int heightChanged) {
                                ViewUtilsLite.setMargins(giftView, 0, 0, 0, keyboardHeight);
                            }
                        });
                    } else {
                        ViewUtilsLite.setMargins(giftView, 0, 0, 0, 0);
                        heightProvider.close();
                        heightProvider.setKeyboardHeightObserver(null);
                    }
                }
                return;
            }
            case CLICK_IM_ACTIVITY_GIFT:
                if (event.data instanceof GiftModel) {
                    GiftModel gift = (GiftModel) event.data;
                    showActivityGiftDialog(gift);
                }
                return;
        }
    }

    /**
     * Checks both finishing and destroyed before acting. Only message 100, the delayed hide, is
     * handled.
     */
    @Override
    public void handleMessage(Message message) {
        if (isActivityFinishing()) {
            return;
        }
        if (destroyed) {
            return;
        }
        switch (message.what) {
            case 100:
                hideGiftView(false);
                break;
        }
    }

    /**
     * Reports the outcome of an activity gift send back to the dialog that started it.
     */
    public interface OnImActivityGiftSendListener {
        void onSendSuccessDismiss();

        void onSendSuccess();

        void onSendFailed();
    }

    /**
     * Does nothing when the topbar or its send manager is missing. Every callback first checks
     * that the screen is still alive. A dismissing success also reloads the activity gift rules
     * and closes the dialog, allowing state loss so it can close after the host's state was saved.
     */
    private void sendActivityGift(ImActivityGiftDialogFragment gifDialog, GiftModel giftModel, String numStr, JSONObject jsonObject, long comboCount) {
        if (topbar == null || topbar.sendManager == null) {
            return;
        }
        topbar.sendManager.sendActivityGift(giftModel, numStr, jsonObject, comboCount, new OnImActivityGiftSendListener() {
            @Override
            public void onSendSuccessDismiss() {
                if (isActivityFinishing()) {
                    return;
                }
                if (gifDialog != null) {
                    gifDialog.onGiftSent();
                }
                HostSpecifiedGiftListFilter.INSTANCE.requestImActivityGiftRule();
                if (gifDialog != null) {
                    gifDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSendSuccess() {
                if (isActivityFinishing()) {
                    return;
                }
                if (gifDialog != null) {
                    gifDialog.onGiftSent();
                }

            }

            @Override
            public void onSendFailed() {
                if (isActivityFinishing()) {
                    return;
                }
                if (gifDialog != null) {
                    gifDialog.onGiftSendFailed();
                }

            }
        });
    }

    /**
     * Passed as the count to the red packet send dialog.
     */
    private int repeatCount = 1;

    //--------------------------------红包处理------------------------------------------------------------------------------
    private ImRedPacketRuleBean redPacketRule = null;

    /**
     * Returns the rule only when the body parses and errno is 0. A null body, a failed parse or a
     * non-zero errno all yield null.
     */
    private ImRedPacketRuleBean parseRedPacketRule(JSONObject o) {
        if (o == null) {
            return null;
        }
        EncryptBean<ImRedPacketRuleBean> response = new EncryptBean<>();
        ImRedPacketRuleBean redPacketRuleBean = (ImRedPacketRuleBean) response.parseString(o, ImRedPacketRuleBean.class);
        if (redPacketRuleBean != null && redPacketRuleBean.errno == 0) {// 解析正确
            return redPacketRuleBean;
        }
        return null;
    }

    /**
     * A new manager is created each time the live red packet popup opens.
     */
    private RedPacketManager redPacketManager = null;

    private void refreshPanel() {
        if (panelView != null) {
            panelView.refresh();
        }
    }

    /**
     * Forwarded to the red packet manager and invoked on NOTIFY_NOBLE_VISIBLE.
     */
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    private NewSayHelloGiftDialog.SayHelloListener sayHelloListener = null;


    /**
     * Keeps viewData and the observers of SET_SELECT_GIFT_BEAN in step. Passing null clears the
     * selection for both.
     */
    private void setSelectedGift(GiftModel gift) {
        viewData.selectedGift = gift;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SELECT_GIFT_BEAN, "setSelectGiftBean", gift));
    }

    private OnGiftCallBack giftCallBack;//礼物面板的回调
    private ScrollController scrollController;//滚动控制

    /**
     * True only when the activity gift dialog is found by tag and currently visible. A dialog that
     * is added but hidden counts as not showing, and non-FragmentActivity contexts always give
     * false.
     */
    public boolean isGiftDialogShowing() {
        Context context = giftView.getContext();
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("ImActivityGiftDialogFragment");
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read by showPublishFragment, which passes mode 2 when fullscreen and 1 otherwise.
     */
    public void setFullscreen(boolean isFullscreen) {
        viewData.fullscreen = isFullscreen;
    }

    /**
     * The list request depends on changePlatform, but the panel is switched even when the platform
     * did not change.
     */
    public void selectPlatform(int platform) {
        requestGiftList(platform);
        if (panelView != null) {
            panelView.switchPlatform(platform, viewData.landscape);
        }
    }

    /**
     * Reverses showBackpack's hiding. The panel and topbar become VISIBLE again and the top and
     * left views show their content. It then posts whether experience display is enabled for the
     * current data.
     */
    private void closeBackpack() {
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }
        if (topbar != null) {
            topbar.setVisibility(View.VISIBLE);
        }
        if (topView != null) {
            topView.setContentVisible(true);
        }
        if (leftView != null) {
            leftView.setContentVisible(true);
        }
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHECK_EXP_ENABLE, "close_backpack", viewData.isExpEnabled()));
        }
    }

    /**
     * Resets the pending count to 1 and clears the deferred-backpack flag. A logged-out user is
     * sent to login and the panel hides. Otherwise the repeat timer stops, the exp and virtual
     * views are switched off, and the gift grid and topbar become INVISIBLE while the top and left
     * views keep their frames.
     */
    private void showBackpack() {
        setPendingCount(1);
        fromBackpack = false;
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            hideGiftView(false);
            return;
        }
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.STOP_REPEAT_TIMER, "showBackpack"));
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHECK_EXP_ENABLE, "showBackpack", false));
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "showBackpack", false));
        }
        if (panelView != null) {
            panelView.setVisibility(View.INVISIBLE);
        }
        if (topbar != null) {
            topbar.setVisibility(View.INVISIBLE);
        }
        if (topView != null) {
            topView.setContentVisible(false);
        }
        if (leftView != null) {
            leftView.setContentVisible(false);
        }

    }

    /**
     * Always restores the non-backpack layout and pauses the panel, exp popup and topbar. It
     * animates only when the view is not already INVISIBLE. Low-end devices and immediate requests
     * skip the animation and announce the dismissal directly, and a hide already in progress is
     * not restarted. The gift callback's dismiss runs on every call, even when already hidden.
     */
    public void hideGiftView(boolean immediately) {
        closeBackpack();
        if (panelView != null) {
            panelView.onHide();
        }

        if (expPopupView != null) {
            expPopupView.cancelBeans();
        }
        if (topbar != null) {
            topbar.onPause();
        }

        if (giftView.getVisibility() != View.INVISIBLE) {
            // 参数立即隐藏时不做动画
            if (DeviceUtils.isLowEndDevice() || immediately) {
                giftView.setVisibility(View.INVISIBLE);
                notifyDismissed();
            } else if (!animating) {
                if (viewData.landscape) {
                    giftView.startAnimation(hideAnimationAlt);
                } else {
                    giftView.startAnimation(hideAnimation);
                }
            }
        }
        if (giftCallBack != null) {
            giftCallBack.dismiss();
        }
    }

    /**
     * Receives selection changes from the panel. Its onGiftSelect is also reused to replay the
     * last selection when the backpack closes.
     */
    private ImChatGiftPanelView.GiftSelectListener giftSelectListener =new ImChatGiftPanelView.GiftSelectListener(){



        // Clears the selection and fans out resets to the top, left, virtual, send-view and
        // send-button observers, then stops the repeat timer. The pay-switch icon is only touched
        // when it is not hidden. The activity icon is shown in portrait unless the source is 234.
        @Override
        public void onGiftUnselect() {
            setSelectedGift(null);
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT, "unSelectGift"));
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP, "unSelectGift"));
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_LEFT, "unSelectGift"));
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_VIRTUAL_POS, "unSelectGift", false));//取消选中礼物
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_SEND_VIEW, "unSelectGift", false));
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SEND_BUTTON_ENABLE, "unSelectGift", false));
            if(!viewData.isPayIconHidden()){
                eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_SWITCH_PAY_ICON_VISIBLE, "unSelectGift", PaymentMethod.isSwitchPayEnabled()?View.VISIBLE:View.GONE));
            }
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_ACTIVITY_ICON_VISIBLE, "unSelectGift", (!DisplayUtils.isLandscape()&&viewData.source!= 234)?View.VISIBLE:View.GONE));
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.STOP_REPEAT_TIMER, "unSelectGift"));
        }

        // When the topbar has no receiver yet, the tap opens receiver selection instead of
        // sending. Otherwise it simulates a click on the topbar's send button.
        @Override
        public void onSendClick() {

            if ((topbar != null && topbar.getReceiverAuthor() == null)) {
                topbar.performChooseReceive();
                return;
            }
            if (topbar != null && topbar.sendButton != null) {
                topbar.sendButton.performClick();
            }
        }

        // The battle gift is handed to the callback and the panel is then closed.
        @Override
        public void onBattleGiftClick(GiftModel gift, int effectiveTime) {

            if (giftCallBack != null) {
                giftCallBack.onClickBattleGift(gift, effectiveTime);
            }
            hideGiftView(false);
        }

        // Runs the selection checks in a fixed order: login, visual updates, virtual, 3D,
        // membership, red-packet ban, club, knight, balance, red-packet flow, type, room,
        // privilege, and mode limits. It ends with the send-view setup. Most failures clear the
        // selection, toast (mostly only while shown) and post RESET_SEND_BUTTON. The selection is
        // committed at the 3D step, so later failures must clear it again.
        @Override
        public void onGiftSelect(GiftModel gift) {
            // 没登录
            if (!UserUtilsLite.isLogin()) {
                jumpToLogin();
                return;
            }
            // 选中了礼物
            if (giftCallBack != null) {
                giftCallBack.onGiftSelected(gift);
            }
            // 设置选中的礼物
            GiftModel subGift = gift.getRealGiftModel();
            if (gift.isMultiModeGift()) {
                LogManagerLite.getInstance().log("MultiModeGift", "GiftViewManager---selectGift-- mainGiftId:" + gift.giftid +
                        ",mainGiftName:" + gift.giftname + ",subGiftId:" + subGift.giftid + ",subGiftName:" + subGift.giftname);
            }
            subGift.quanmaiSize = viewData.getQuanmaiSize();
            eventSubject.postEvent(GiftEvent.createWithData(TYPE.SELECTED_GIFT, "selectGift", subGift));
            // Portrait updates the top view, where a virtual gift clears the top info. Landscape
            // updates the left view instead.
            if (!viewData.landscape) {

                if (subGift.isVirtualGift()) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP, "selectGift"));
                } else {
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.SELECTED_GIFT_UPDATE_TOP, "selectGift", gift));
                }
            } else {
                eventSubject.postEvent(GiftEvent.createWithData(TYPE.SELECTED_GIFT_UPDATE_LEFT, "selectGift", gift));
            }

            // A virtual gift is rejected when unsupported, using the gift's own toast if it has
            // one. When supported, the virtual position follows whether the room is live.
            if (subGift.isVirtualGift()) {// 是不是虚拟礼物
                if (!viewData.supportVirtualGift) {// 当前不支持虚拟礼物
                    String message = "\u0020";
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_virtual_not_supported);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_VIRTUAL_POS, "selectGift", false));// 取消选中礼物
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-virtual"));
                    return;
                } else {
                    if (!viewData.isLiving()) {
                        eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_VIRTUAL_POS, "selectGift", false));// 取消选中礼物
                    } else {
                        eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_VIRTUAL_POS, "selectGift", true));// 选中了礼物
                    }
                }
            } else {
                eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_VIRTUAL_POS, "selectGift", false));// 取消选中礼物
            }

            // 3D礼物需要做如下处理
            if (subGift.is3DGift() && !viewData.support3DGift) { // 当前不支持 3D
                setSelectedGift(null);
                if (isViewShown()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_3d_not_supported));
                }
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-3d"));
                return;
            } else {
                setSelectedGift(subGift);
                // For a repeat-capable gift, landscape hides the pay-switch icon unless the
                // platform is a no-pay platform, and portrait hides the activity icon. Other gifts
                // show the pay-switch icon when switching is enabled and the activity icon in
                // portrait, both unless the source is 234.
                if (subGift.isSupportRepeatSendGift()) {// 可连送礼物
                    if (DisplayUtils.isLandscape()) {
                        if(!GiftBaseCache.isNoPayPlatform(viewData.platform)) {
                            eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_SWITCH_PAY_ICON_VISIBLE, "selectGift-repeat-1", View.GONE));
                        }
                    } else {
                        eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_ACTIVITY_ICON_VISIBLE, "selectGift-repeat-1", View.GONE));
                    }
                } else {
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_SWITCH_PAY_ICON_VISIBLE, "selectGift-repeat-2", PaymentMethod.isSwitchPayEnabled() && viewData.source!= 234 ? View.VISIBLE : View.GONE));
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.BOTTOM_ACTIVITY_ICON_VISIBLE, "selectGift-repeat-2", !DisplayUtils.isLandscape() && viewData.source!= 234  ? View.VISIBLE : View.GONE));
                }
            }

            //------------------------------------------权限判断------------------------------------------------------------------------
            // 权限判断：会员礼物
            if (subGift.isMemberGift()) {
                if (TextUtils.isEmpty(UserUtils.getVipMember())) {
                    setSelectedGift(null);
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_member_only));
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-member-2"));
                    return;
                } else if (!VipMemberManager.getInstance().hasExclusiveGift(UserUtils.getVipMember(), subGift.giftid)) {
                    String message = "\u0020";
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_member_not_exclusive);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-member-3"));
                    return;
                }
            }

            // 判断是不是红包礼物
            if (PaymentMethod.isRedPacketForbidden() && subGift.isRedPacket()) {
                if (isViewShown()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_red_packet_forbidden));
                }
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-noble-1"));
                return;
            }

            // 判断权限
            int needLevelNameRes = 0;
            // 权限判断：会员礼物
            if (subGift.isMemberGift()) {

                if (TextUtils.isEmpty(UserUtils.getVipMember())) {
                    setSelectedGift(null);
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_member_only));
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-member-2"));
                    return;
                } else if (!VipMemberManager.getInstance().hasExclusiveGift(UserUtils.getVipMember(), subGift.giftid)) {
                    String message = "\u0020";
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_member_not_exclusive);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-member-3"));
                    return;
                }
            }

            //权限判断：粉丝团礼物
            if (subGift.isClubGift() && viewData.anchor != null) {
                ClubBean clubBean = FansGroupManager.getInstance().getClub(viewData.anchor.getUid());
                if (clubBean == null) {
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_club_join_first));
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-club-1"));
                    return;
                } else if (clubBean.member_level < subGift.getMinClubMemberLevel()) {

                    String message = "\u0020";
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_club_level_low);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-club-2"));
                    return;
                }
            }
            // 权限判断：骑士团礼物
            if (subGift.isKnightClubGift()) {
                // A stored knight level of 0 means the user has not joined. For example, stored
                // level 2 against a gift minimum of 3 is rejected with the level toast.
                int level = PreferenceManagerLite.getIntPref("knight_clubinfo_level", 0);
                if (level == 0) {
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_knight_join_first));
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-knight-1"));
                    return;
                } else if (level < subGift.getMinKnightClubMemberLevel()) {
                    String message = "\u0020";
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_knight_level_low);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-knight-2"));
                    return;
                }
            }

            //判断余额是否充足
            if (subGift.isNeedChargeGift()) {
                // For example, a balance of 50 against a gift amount of 100 clears the selection
                // and shows the gift's toast or the low-balance text.
                if (WalletManager.getBalance(UserUtilsLite.getUid()) < subGift.getChargeGIftAmount()) {//余额不足
                    String message;
                    if (subGift.property != null && !TextUtils.isEmpty(subGift.property.not_support_toast)) {
                        message = subGift.property.not_support_toast;
                    } else {
                        message = StringUtils.getString(R.string.im_gift_charge_balance_low);
                    }
                    setSelectedGift(null);
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), message);
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-ChargeGift-1"));
                    return;
                }
            }

            // 发送红包礼物
            if (subGift.isRedPacket()) {
                // Platforms other than 4 and 31 use the live red packet popup, which closes the
                // panel at once and opens only while the room is live; the send button is disabled
                // either way. Platforms 4 and 31 open the publish page, but only when the red
                // packet helper is enabled.
                if ((viewData.platform !=4) && viewData.platform !=31) {
                    if (viewData.isLiving()) {
                        hideGiftView(true);
                        showRedPacketPopup(viewData.receiver);
                    }
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-redpacket-2", false));
                    return;
                }else if (subGift.isRedPacket()) {
                    if(ImRedPacketHelper.enabled) {
                        showPublishFragment();
                    }
                    return;
                }
            }

            // Only regular gifts and welfare gifts may continue. Anything else is rejected and the
            // panel selection is cleared too.
            if (!(subGift.isGift() || subGift.isWelfare())) {
                if (isViewShown()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_unknown_type));
                }
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-unknown"));
                if (panelView != null) {
                    panelView.clearSelection(true);
                }
                return;
            }

            if (isActivityFinishing()) {
                if (isViewShown()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_activity_finishing));
                }
                hideGiftView(false);
                return;
            }

            // 没有 feedId 时不能发送礼物
            if (viewData.platform != 4 && viewData.platform != 31 && TextUtils.isEmpty(viewData.feedId)) {
                if (isViewShown()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_no_room));
                }
                return;
            }
            // 权限判断：用户等级低于礼物要求的等级
            if (subGift.isPrivilegeGift()) {
                if (subGift.property != null && subGift.property.level > 0) {
                    if (UserUtilsLite.getUserLevel() < subGift.property.level) {
                        if (isViewShown()) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_user_level_low, subGift.property.level));
                        }
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-privilege"));
                        return;
                    }
                }
            }

            // The restriction toast is shown regardless of visibility and the selection continues.
            // Only the later click toast is affected.
            if (viewData.isRepeatRestricted()) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_repeat_restricted));
                needLevelNameRes = 1;
            }
            // FaceU gifts are refused in game mode and, below, during audio live. Both cases post
            // the same reset tag.
            if (viewData.isGameMode()) { // 游戏中的礼物切换
                // 游戏模式下，不能选择Faceu礼物
                if (subGift.isFaceU()) {
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_faceu_in_game));
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-game"));
                    return;
                }
            }
            if (AudioLiveStateGetter.getInstance().isAudioLiving()) {
                if (subGift.isFaceU()) {
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_faceu_in_audio));
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-game"));
                    return;
                }
            }  if (subGift.isWelfare()) { // 限量福利礼物数量判断
                if (subGift.getSurplusNum() <= 0) { // 礼物已赠完
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_welfare_sold_out));
                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-1"));
                    return;
                }
                int authorLevel = viewData.anchor.authorlevel;
                if (!subGift.isWelfareAllowAuchorLevel(authorLevel)) {
                    // 主播等级不够
                    if (isViewShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), subGift.getNotSupportToast());

                    }
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-2"));
                    return;
                }
            }

            // The gift's click toast appears only if no restriction toast was shown, the text is
            // non-empty and the panel is visible.
            if (needLevelNameRes == 0 && !TextUtils.isEmpty(subGift.getClickToast()) && giftView.isShown()) {
                ToastUtils.showToast(BaseApplication.getContext(), subGift.getClickToast());
            }


            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CREATE_GIFT_BURSTS_BEAN, "selectGift-create-bursts", subGift));

            // 显示发送视图
            if (!subGift.isWelfare() && !viewData.isSingleSend()) {

                if (viewData.customRepeatNormalSwitch) {
                    eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_SEND_VIEW, "selectGift-customRepeatSwitch", subGift.isSupportRepeatSendGift()));
                }

            } else {

                eventSubject.postEvent(GiftEvent.createWithData(TYPE.CHANGE_SEND_VIEW, "selectGift-welfare-3", false));
            }

            // A PK free gift checks whether its repeat timer has run out. Any other gift stops the
            // timer and disables the PK send button.
            if (subGift.canSendPKFreeGift()) { // Pk重复赠送礼物
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_REPEAT_TIME_OVER, "selectGift-check-repeat-timer"));
            } else {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.STOP_REPEAT_TIMER, "selectGift-canSendPKFreeGift"));
                // Pk重复礼物按钮点不了
                eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-canSendPKFreeGift", false));
            }
        }
    };

    /**
     * Looks up the activity rule by the gift's quota type and toasts an error when no rule
     * matches. The dialog opens only in a FragmentActivity, and a visible dialog with the same tag
     * blocks a second one. Sends from the dialog are routed back through sendActivityGift with the
     * dialog itself, so the outcome can update or close it.
     */
    private void showActivityGiftDialog(GiftModel giftModel) {
        HostSpecifiedGiftListFilter filter = HostSpecifiedGiftListFilter.INSTANCE;
        if ((filter.getImActivityGiftRule() != null && giftModel != null
                ? filter.getImActivityGiftRule().getImActivityGiftRuleBeanByQuotaType(giftModel.getQuotaType()) : null) == null) {
            ToastUtils.showToast(AppEnvLite.getContext(), "当前选中的礼物，互动活动限额配置有误");
            return;
        }
        if (giftView.getContext() instanceof FragmentActivity) {
            FragmentActivity act = (FragmentActivity) giftView.getContext();
            FragmentManager fm = act.getSupportFragmentManager();
            String TAG = ImActivityGiftDialogFragment.TAG;
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment != null && fragment.isVisible()) {
                return;
            }

            ImActivityGiftDialogFragment dialogFragment
                    = ImActivityGiftDialogFragment.newInstance(viewData.anchor.getUid(), giftModel);
            if (dialogFragment != null) {


                dialogFragment.setOnSendListener(((giftModelItem, roomId, giftInfo, sendNum) -> {
                    sendActivityGift(dialogFragment, giftModelItem, roomId, giftInfo, sendNum);
                }));


            }

            dialogFragment.show(fm, TAG);
        }
    }


//-------------------------------------------------------发布红包处理----------------------------------------------------------------

    private void showPublishFragment() {
        if (viewData.anchor == null) {
            return;
        }
        if (giftView.getContext() instanceof FragmentActivity) {
            FragmentActivity act = (FragmentActivity) giftView.getContext();
            FragmentManager fm = act.getSupportFragmentManager();
            String TAG = "Fragment";
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment != null && fragment.isVisible()) {
                return;
            }
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(PublishRedPacketView.newInstance(viewData.anchor.getUid(), viewData.fullscreen ? 2 : 1, redPacketRule), TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Assumes the panel's context is an Activity. The panel hides after the login screen is
     * launched.
     */
    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity((Activity) giftView.getContext());
        hideGiftView(false);
    }

    /**
     * Needs a bound view, a feed id, a live screen and a FragmentActivity. It posts the
     * portrait-lock event, makes the author the receiver and builds a fresh RedPacketManager for
     * this room. The unlock event fires from the dismiss callback.
     */
    private void showRedPacketPopup(AuchorBean author) {
        if (giftView == null) {
            return;
        }
        if (TextUtils.isEmpty(viewData.feedId)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_red_packet_no_room));
            return;
        }

        if (isActivityFinishing()) {
            return;
        }
        Context mContext = giftView.getContext();
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_RED_PACKET_POPUP_LOCK_PORTRAIT, "showRedPacketPopup", viewData.portrait));
        setReceiverAnchor(author);
        redPacketManager = new RedPacketManager((FragmentActivity) mContext, viewData.feedId, viewData.publicRoomId);
        redPacketManager.setInvisibleCallBack(invisibleCallBack);
        redPacketManager.setExtra(viewData.redPacketExtra);
        redPacketManager.setSendCallBack(new RedPacketManager.RedPacketSendCallBack() {
            @Override
            public void onDismiss() {
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.HIDE_RED_PACKET_POPUP_UNLOCK_PORTRAIT, "showRedPacketPopup", viewData.portrait));
            }
        });

        // The send dialog opens only when the author's uid equals the room anchor's uid. Any other
        // receiver gets a toast instead.
        if (author != null && viewData.anchor != null && TextUtils.equals(viewData.anchor.getUid(), author.uid)) {
            redPacketManager.showSendDialog(author, author.uid, repeatCount);
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.im_gift_red_packet_not_anchor));
        }
    }

    public void setSayHelloVisible(boolean visible) {
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.GIFT_VIEW_SAYHELLO, "setSayHello", visible));
    }

    /**
     * Calls made before bindView are dropped silently because the panel does not exist yet.
     */
    public void setGiftListCallBack(GiftManagerCache.GetGiftListBeanCallBack callBack) {
        if (panelView == null) {
            return;
        }
        panelView.setGetGiftListCallBack(callBack);
    }

    public void setTopbarListener(ImChatGiftTopbar.GiftTopbarListener listener) {
        if (topbar != null) {
            topbar.setTopbarListener(listener);
        }
    }

    /**
     * SET_SOURCE is posted on every call, but the account is refreshed only when the source
     * actually changed.
     */
    public void setSource(int source) {

        int oldSource = viewData.source;
        viewData.source = source;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SOURCE, "giftView", source));
        if (oldSource != source) {
            updateAccount();
        }
    }

    /**
     * Returns the receiver, which can differ from the room anchor after setReceiverAnchor.
     */
    public AuchorBean getAnchor() {
        return viewData.receiver;
    }

    public void setSupport3DGift(boolean support) {
        viewData.support3DGift = support;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SUPPORT_3D_GIFT, "setSupport3DGift", support));
    }

    public void setSupportVirtualGift(boolean support) {
        viewData.supportVirtualGift = support;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_SUPPORT_VIRTUAL_GIFT, "setSupportVirtualGift", support));
    }

    public void setFeedId(String feedId) {
        viewData.feedId = feedId;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_FEED_ID, "setFeedId", feedId));
    }

    public void setPendingCount(int pending) {
        viewData.pendingCount = pending;
    }

    /**
     * Updates shared data, observers and the topbar's own copy together so the send path sees the
     * new receiver.
     */
    public void setReceiverAnchor(AuchorBean to) {
        viewData.receiver = to;
        eventSubject.postEvent(GiftEvent.createWithData(TYPE.SET_RECEIVER_GIFT_AUTHOR, "setReceiverGiftAnchor", to));
        if (topbar != null) {
            topbar.setReceiverAuthor(to);
        }
    }


    /**
     * After a charge the user state is re-checked and the balance refreshed. The resend dialog is
     * offered only if the panel is still shown and the result asks for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
        checkUserState();
        updateAccount();
        if (isViewShown() && result.showAgainSendDialog && topbar != null) {
            topbar.showResendGiftDialog();
        }
    }

    /**
     * Logged-out users skip the check because there is no user to refresh.
     */
    private void checkUserState() {
        if (UserUtilsLite.isLogin()) {
            (new UserHttpManager()).checkUser(new GiftViewCheckUserCallback(), true);
            return;
        }
    }

    /**
     * Source 105 selects the say-hello default, and every other value selects the normal default.
     * The version check always follows.
     */
    public void setGiftDefault(int defType) {
        if (defType == 105) {// 打招呼
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_GIFT_SAYHELLO, "giftView"));
        } else {
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_GIFT_DEFAULT, "giftView"));
        }
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "giftView"));
    }

    public void updateAccount() {
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UPDATE_ACCOUNT, "updateAccount"));
    }

    /**
     * 刷新发送视图
     */
    public void refreshSendView() {
        // Only a selected gift that supports repeat sending changes the send view. Otherwise
        // nothing is posted.
        if (viewData.selectedGift != null && viewData.selectedGift.isSupportRepeatSendGift()) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_SEND_VIEW_ONCLICK_IM, "unSelectGift", true));
        }
    }

    public void setGiftCallBack(OnGiftCallBack callBack) {
        this.giftCallBack = callBack;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftLongClickEvent event) {
        // Opens the gift's H5 page with the anchor uid, gift id and feed id. Any exception,
        // including a missing anchor or topbar, is caught and only printed, so the long click then
        // does nothing.
        try {
            String giftId = event.giftId;
            String anchorId = viewData.anchor.getUid();
            String feedId = viewData.feedId;
            JumpUtils.H5Inner.create(event.url).userId(anchorId).giftId(giftId).feedId(feedId).start(topbar.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage msg) {
        // Only type 416 carried as a PushFirstSendGiftDiscountBean is handled. The discount
        // manager returns the ids it changed, and just those panel items are redrawn.
        if (msg != null && msg.mType == 416) {
            if (msg instanceof PushFirstSendGiftDiscountBean) {
                PushFirstSendGiftDiscountBean push = (PushFirstSendGiftDiscountBean) msg;
                Set<String> updateGiftIds = FirstSendGiftDiscountManager.INSTANCE.replaceOwnGifts(push.getDiscountList());
                if (panelView != null && !updateGiftIds.isEmpty()) {
                    for (String giftId : updateGiftIds) {
                        panelView.updateGiftItem(giftId);
                    }
                }
            }

        }
    }

    /**
     * Shows the panel: it becomes visible and runs the show animation (the landscape one when
     * viewData.landscape is set; a low-end device skips it), whose end tells the panel's views that
     * it is shown. With backpack set the backpack opens once the panel is shown.
     */
    public void showGiftView(boolean backpack) {
        // Nothing happens before bindView or after destroy, until initRoom clears the destroyed
        // flag.
        if (giftView == null || destroyed) {
            return;
        }
        fromBackpack = backpack;
        // Drops any animation still attached, such as an unfinished hide, so the show animation
        // starts from a clean state.
        giftView.clearAnimation();
        giftView.setVisibility(View.VISIBLE);
        // Low-end devices skip the animation but call the listener by hand, so the shown event and
        // the deferred backpack still happen.
        if (DeviceUtils.isLowEndDevice()) {
            showAnimationListener.onAnimationStart(showAnimation);
            showAnimationListener.onAnimationEnd(showAnimation);
        } else {
            giftView.startAnimation(viewData.landscape ? showAnimationAlt : showAnimation);
        }
    }
}
