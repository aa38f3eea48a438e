/*
 * Implements a slide-up gift panel. It lists gifts that GiftManagerCache supplies to a
 * GiftPagerView and checks whether the user may pick a gift. It arms the picked gift in burstsBean
 * and sends it through GiftSendManager, reading the send results back through sendListener. Calls
 * go in this order: initView registers EventBus and a fixed update listener, setPlatform creates
 * the send manager, and bindRoom registers the room's listeners. showGiftForRoom or
 * showGiftForFeed sets the recipient, showForAuthor opens the panel, and release unregisters
 * everything. Timing runs on the main thread: a WeakHandler drives the auto-hide and the
 * per-second wait countdown, a CountDownTimer shows the combo window, and a java.util.Timer ticks
 * PK-free gift progress.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.callback.BackpackRedDotChangeHelper;
import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.h5plugin.PopupViewObservable;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpTask;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.redpacket.SendRedPacketResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.view.payBean.NobleIndicatorChangeHelper;
import com.bralefen.R;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class P2PVideoGiftView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler, BackpackRedDotChangeHelper.RedDotChangeObserver, BackpackItemCoolHelper.BackpackItemCoolCompleteListener, PopupViewObservable {

    public static final int VIEW_HEIGHT = 697;
    public static final int PAGER_HEIGHT = 234;
    /**
     * Serves two roles. It is the length of the combo countdown in startCountdown, and it is the
     * gap in buildGiftJson after which a new repeatId starts. For example, two sends 2500 ms apart
     * share a repeatId and the count goes from 1 to 2, while sends 3500 ms apart restart the count
     * at 1 with a fresh id.
     */
    public static final int REPEAT_INTERVAL = 3000; // 连送间隔（毫秒）
    /**
     * handleMessage closes the panel on this message. handleSendSuccess posts it with a delay, and
     * showGiftPanel, hideGiftPanel and sendGift remove any pending copy so an open or busy panel
     * is not closed under the user.
     */
    public static final int MSG_HIDE_PANEL = 100;
    /**
     * While waitCountdown is above zero, handleMessage re-posts this message every 1000 ms, so a
     * single message keeps the countdown going until it reaches zero.
     */
    public static final int MSG_WAIT_COUNTDOWN = 600; // 送礼等待倒计时

    static final String TAG = "P2PVideoGiftView";

    private int state = 1;
    /**
     * Set by bindRoom, returned by getParentView and cleared by release. This class never calls
     * it.
     */
    private P2PVideoGiftView parentView;
    private Context context = null;
    /**
     * Cleared by bindRoom and set by release. isDestroyed reads it, and every delayed callback
     * that checks isDestroyed stops once release has run.
     */
    private boolean destroyed = false;
    /**
     * Maps a giftid to the wall-clock millisecond at which that interactive gift may be sent
     * again. sendGift writes an entry when it dispatches, and clearState empties the map.
     */
    private Map<String, Long> coolingEndTimes = new HashMap<>();

    /**
     * Set from the bean passed to showGiftForRoom or showGiftForFeed. It is the key for the club
     * lookup and for activityIdsByUid, it is part of every repeatId, and it is passed to the noble
     * entry.
     */
    String authorUid = "";
    /**
     * Recipient passed to every GiftSendManager call. showGiftPanel sets it, so it holds whoever
     * the panel was last opened for.
     */
    AuchorBean authorBean;
    /**
     * Anchor of the current room or feed. Its authorlevel gates welfare gifts in onGiftSent, and
     * onFeedGiftSent uses its uid, so it must be set before those paths run.
     */
    AuchorBean roomAuthorBean;

    /**
     * Holds the gift armed for sending and its combo state: giftid, giftBean, repeatId,
     * repeatCount and lastSendTime. prepareGift fills it, resetGift clears it, and buildGiftJson
     * and onSendFailed move repeatCount up and down.
     */
    GiftBurstsBean burstsBean = new GiftBurstsBean();
    String roomId;
    private BaseFocusFeed feedBean;

    private TimerTask timerTask;
    /**
     * Created once by startWaitTimer and cancelled and cleared by release. It is never restarted
     * while it is non-null.
     */
    private Timer timer;

    /** The listeners this panel gave GiftManagerCache; release takes them back. */
    private GiftBaseCache.GiftUpdateCallBack roomUpdateCallBack;
    /**
     * Registered in initView for the fixed "live" source. Unlike roomUpdateCallBack, no later call
     * replaces it.
     */
    private GiftBaseCache.GiftUpdateCallBack liveUpdateCallBack;
    private GiftManagerCache.GetGiftWelfareBeanCallBack welfareCallBack;

    int platform;
    RelativeLayout topContainer;
    GiftPagerView giftPager = null;
    ViewPagerDotIndicator pagerIndicator = null;
    NobleChangeImageView nobleIcon;
    View topView;
    View leftTab;
    View rightTab;
    View bottomView;
    View centerTab;
    private TextView balanceText;
    View leftTabAlt;
    View rightTabAlt;
    GiftSendButton sendButton;
    GiftBurstView burstView;
    private ImageView balanceIcon;
    private ImageView voucherIcon;
    private TextView voucherText;
    private Animation enterAnim;
    private Animation exitAnim;
    private Animation enterAnimAlt;
    private Animation exitAnimAlt;
    private Animation tapAnim = null;
    private Animation tapAnimAlt = null;

    GiftSendManager giftSendManager;
    /**
     * True from the start of an enter or exit animation until it ends. While it is true,
     * dispatchTouchEvent drops all touches and neither showGiftPanel nor hideGiftPanel starts
     * another animation.
     */
    boolean animating = false;
    boolean isTuyaMode = false;

    private boolean pkFreeMode = false;

    /**
     * Replaced by bindRoom and by a successful loadGiftList. release and clearState set it to 0,
     * so the next bind or show sees a different type and reloads.
     */
    int roomType = 26;
    private boolean roomBound = false;

    /**
     * Wallet balance in the same unit as GiftModel.getPrice. sendGift compares each gift's tempPay
     * against it before any request is made.
     */
    long balance;
    long sunBalance;
    /**
     * Voucher balance used instead of balance when PaymentMethod.isVoucher(). onAllBalanceUpdated
     * and refreshBalance fill it, and onClick only allows switching to voucher payment while it is
     * positive.
     */
    private long voucherBalance;

    private HttpTask httpTask;
    private NobleIndicatorChangeHelper nobleIndicatorHelper;

    PopupViewObserver popupObserver;

    /**
     * Gift the user last tapped and got past the login check, even if later checks rejected it.
     * Hiding or reopening the panel clears it. isGiftEnabled, checkSendState and the PK-free timer
     * read it to decide whether the send button is enabled.
     */
    GiftModel selectedGift;
    /**
     * Counts sends within one combo and resets to 0 with each new repeatId. It is never
     * decremented, so the too-fast toast in buildGiftJson fires on steps 1, 21, 41 and so on.
     */
    private int repeatStep = 0;
    /**
     * Shared by enterAnim and enterAnimAlt. The panel is made visible at the start so the slide-in
     * is seen. The destroyed check at the end keeps a panel released mid-animation from being
     * touched further.
     */
    private Animation.AnimationListener enterAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isDestroyed()) {
                return;
            }
            setVisibility(View.VISIBLE);
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Shared by exitAnim and exitAnimAlt. The end handler carries out the close steps that
     * hideGiftPanel skips when it animates: it hides the panel, tells GiftManagerCache the panel
     * closed, and notifies the host and the popup observer. clearAnimation drops the finished
     * animation so the panel stays where its layout puts it.
     */
    private Animation.AnimationListener exitAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isDestroyed()) {
                return;
            }
            setVisibility(View.INVISIBLE);
            GiftManagerCache.getInstance().onPanelClosed(roomType, closeUpdateCallBack);
            if (giftCallBack != null) {
                giftCallBack.onGiftPanelHidden();
            }
            if (popupObserver != null) {
                popupObserver.onPopupDismiss("gift");
            }
            animating = false;

            clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Host listener set through setGiftCallBack. Every use is null-checked, and release nulls it
     * so late results reach no host.
     */
    OnGiftCallBack giftCallBack = null;
    private ScrollController scrollController = null;

    /**
     * 面板关闭后礼物列表有更新时回调，用来刷新礼物面板
     */
    GiftManagerCache.OnCloseUpdateGiftPagerView closeUpdateCallBack = new GiftManagerCache.OnCloseUpdateGiftPagerView() {

        @Override
        public void onCloseUpdate(int roomType, GiftListBean bean) {
            if (giftPager == null) {
                return;
            }
            giftPager.setGiftsLoaded(false);

            if (roomType == P2PVideoGiftView.this.roomType && bean != null) {
                giftPager.setGiftList(bean, isTuyaMode);
                hasNewTips = giftPager.hasNewGiftTips();
                if (giftCallBack != null) {
                    giftCallBack.onNewTipsChanged(hasNewTips);
                }
            }
        }

    };

    /**
     * Seconds, taken from "repeat_wait_time" in a send response. buildGiftJson refuses a combo
     * send that comes less than repeatWaitTime × 1000 ms after the last accepted one. For example,
     * 0.5 means 500 ms.
     */
    private float repeatWaitTime = 0.0F;
    /**
     * Seconds to hold the send button disabled after a non-combo send, taken from "wait_time".
     * waitCountdown is the number still to count down. While it is positive, onGiftSent will not
     * enable the button.
     */
    int waitTime = 0;
    int waitCountdown = 0;
    /**
     * WeakHandler delivers messages to handleMessage on this view, which implements
     * WeakHandler.IHandler.
     */
    WeakHandler handler = new WeakHandler(this);
    /**
     * When non-empty, buildGiftJson adds it to every send payload as "proomid".
     */
    private String proomId = null;
    /**
     * Activity ids per author uid, filled by putActivityIds. An activity gift passes onGiftSent
     * only if its activity id is in the list for the current authorUid.
     */
    Map<String, List<String>> activityIdsByUid = new HashMap<>();
    /**
     * Set by the host through setCanSendInteractive. When it is false, onGiftSent rejects
     * interactive gifts and sendInteractiveGift refuses to send.
     */
    boolean canSendInteractive;
    boolean hasNewTips;
    /**
     * Read from the "new_consecutive_normal_switch" preference on each full bindRoom; a missing
     * value counts as on. When it is on, ordinary rooms let the picked gift turn on combo mode on
     * the send button.
     */
    boolean newConsecutiveNormal = true;
    private boolean listenerEnabled = true;
    /**
     * Set by cancelCountdown and by onGiftSent just before they call onFinish themselves. The
     * onFinish that follows reads it, clears it, and skips starting the wait countdown.
     */
    public boolean pagerReset = false; // 切页时结束倒计时，不重新设置等待时间
    /**
     * The combo-window timer from startCountdown. Only one exists at a time, because starting a
     * new one cancels the old one.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Attached to giftPager in initView. The pager calls it when the user taps a gift, when the
     * page or list changes, and when it needs the panel hidden or closed.
     */
    private GiftPagerCallBack pagerCallBack = new GiftPagerCallBack() {

        @Override
        public void onGiftSent(final GiftModel model, int roomType, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
            if (model == null) {
                return;
            }
            AuchorBean currentUser = UserUtils.getUserInfo();
            if (currentUser == null) {
                jumpToLogin();
                return;
            }
            selectedGift = model;

            // A combo gift in portrait hides the noble icon.
            if (model.isSupportRepeatSendGift() && !DisplayUtils.isLandscape()) {
                nobleIcon.setVisibility(View.GONE);
            }

            NobilityManager nobilityManager = NobilityManager.getInstance();
            int userNobleLevel = nobilityManager.getNobleLevel(currentUser.getNobleId());
            // When the gift has no property, giftNobleLevel equals the user's own level, so the
            // comparison below never blocks it.
            int giftNobleLevel = model.property != null ? nobilityManager.getNobleLevel(String.valueOf(model.property.noble_id)) : userNobleLevel;
            if (userNobleLevel < giftNobleLevel) {
                String message = "";
                if (model.property == null || TextUtils.isEmpty(model.property.not_support_toast)) {
                    message = StringUtils.getString(2131297350, new Object[0]);
                } else {
                    message = model.property.not_support_toast;
                }
                ToastUtils.showToast(BaseApplication.getContext(), message);
                onPanelHide();
                return;
            }
            ClubBean clubBean = FansGroupManager.getInstance().getClub(authorUid);
            // A club gift needs the user to have a club with the current author and a member_level
            // of at least the gift's minimum. For example, level 3 against a minimum of 5 is
            // refused.
            if (model.isClubGift()) {
                if (clubBean == null) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297374, new Object[0]));
                    onPanelHide();
                    return;
                }
                if (clubBean.member_level < model.getMinClubMemberLevel()) {
                    String message = "";
                    if (model.property == null || TextUtils.isEmpty(model.property.not_support_toast)) {
                        message = StringUtils.getString(2131297373, new Object[0]);
                    } else {
                        message = model.property.not_support_toast;
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), message);
                    onPanelHide();
                    return;
                }
            }
            // Red packets close the panel at once without animation. The send button is disabled
            // whether or not an author is set.
            if (model.isRedPacket()) {
                if (authorBean != null) {
                    hideGiftPanel(true);
                    sendGiftTo(authorBean);
                }
                sendButton.setSendEnabled(false);
            } else if (model.isGift() || model.isSunGift() || model.isWelfare()) {
                if (isDestroyed()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297369, new Object[0]));
                    hideGiftPanel(false);
                    return;
                }
                // An empty roomId returns without resetting, so the gift stays selected and the
                // button keeps its previous state.
                if (TextUtils.isEmpty(roomId)) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297370, new Object[0]));
                    return;
                }

                // The level gate applies only to privilege gifts with a property level above 0.
                // For example, a level-20 gift shown to a level-15 user toasts with 20 and
                // disarms.
                if (model.isPrivilegeGift() && model.property != null && model.property.level > 0 && UserUtils.getUserLevel() < model.property.level) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297381, new Object[]{Integer.valueOf(model.property.level)}));
                    onPanelHide();
                    return;
                }

                /** 1.活动礼物 **/
                boolean hasShowActivityToast = false;
                // An activity gift is allowed only while its id is listed for the current
                // authorUid. An allowed gift shows its click toast here, and hasShowActivityToast
                // stops the general click toast below from showing it a second time.
                if (model.isActivityGift()) {
                    List<String> activityIds = activityIdsByUid.get(authorUid);
                    boolean isActID = false;
                    String currActID = model.getActivityId();
                    if (activityIds != null && activityIds.size() > 0) {
                        isActID = activityIds.contains(currActID);
                    }

                    if (!isActID) {
                        String skipToast = model.getActivitySkipToast();
                        if (!TextUtils.isEmpty(skipToast)) {
                            ToastUtils.showToast(BaseApplication.getContext(), skipToast);
                        }
                        onPanelHide();
                        return;
                    } else {
                        String clickToast = model.getClickToast();
                        if (!TextUtils.isEmpty(clickToast)) {
                            hasShowActivityToast = true;
                            ToastUtils.showToast(BaseApplication.getContext(), clickToast);
                        }
                    }
                } else if (model.isInteractive() && !canSendInteractive) {
                    /** 2.互动礼物 **/
                    String notSupportToast = model.getNotSupportToast();
                    if (TextUtils.isEmpty(notSupportToast)) {
                        notSupportToast = StringUtils.getString(2131297345, new Object[0]);
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), notSupportToast);
                    onPanelHide();
                    return;
                }

                // A welfare gift needs at least one free use left and an author level the gift
                // accepts. The level comes from roomAuthorBean, which must be non-null by this
                // point.
                if (model.isWelfare()) {
                    long surplusNum = model.getSurplusNum();
                    if (surplusNum <= 0) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297386, new Object[0]));
                        onPanelHide();
                        return;
                    }

                    if (!model.isWelfareAllowAuchorLevel(roomAuthorBean.authorlevel)) {
                        ToastUtils.showToast(BaseApplication.getContext(), model.getNotSupportToast());
                        onPanelHide();
                        return;
                    }

                }

                if (!hasShowActivityToast && !TextUtils.isEmpty(model.getClickToast())) {
                    ToastUtils.showToast(BaseApplication.getContext(), model.getClickToast());
                }

                // Arms burstsBean with this gift and a fresh repeatId before the button state is
                // decided. Any running combo countdown ends without starting a wait.
                prepareGift(model);

                // Decides combo mode. Welfare gifts and no-repeat rooms get none. PK-free rooms
                // get none and the noble icon is hidden. Other rooms follow the gift's own combo
                // flag, but only when newConsecutiveNormal is on. An author-optional room with no
                // author yet disarms instead.
                if (model.isWelfare() || GiftBaseCache.isNoRepeatRoom(roomType)) {
                    sendButton.setRepeatMode(false);
                } else if (GiftBaseCache.isPkFreeRoom(roomType)) {
                    nobleIcon.setVisibility(View.GONE);
                    sendButton.setRepeatMode(false);
                    nobleIcon.setVisibility(View.GONE);
                } else {
                    if (authorBean == null && GiftBaseCache.isAuthorOptionalRoom(roomType)) {
                        onPanelHide();
                        return;
                    }
                    if (newConsecutiveNormal) {
                        sendButton.setRepeatMode(model.isSupportRepeatSendGift());
                        sendButton.setGiftModel(burstsBean.giftBean);
                    }
                }

                // A gift that canSendPKFreeGift refuses ends the combo countdown the way
                // cancelCountdown does and disables the button. A sendable gift enables the button
                // only while no wait countdown is running; otherwise handleMessage enables it when
                // the count reaches zero.
                if (!model.canSendPKFreeGift()) {
                    if (countDownTimer != null) {
                        pagerReset = true;
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    sendButton.setSendEnabled(false);
                } else {
                    if (waitCountdown <= 0) {
                        sendButton.setSendEnabled(true);
                    }
                }

            } else {
                // A gift that is none of red packet, coin, sun or welfare is refused. The pager is
                // marked loaded again afterwards.
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297349, new Object[0]));
                onPanelHide();
                if (giftPager != null) {
                    giftPager.setGiftsLoaded(true);
                }
            }
        }

        @Override
        public void onPanelShow() {
            selectedGift = null;
            sendButton.setRepeatMode(false);
            sendButton.setSendEnabled(false);
            nobleIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPanelHide() {
            resetGift();
        }

        @Override
        public void onPanelClose() {
            hideGiftPanel(false);
        }

        @Override
        public boolean isGiftEnabled() {
            return selectedGift != null;
        }

        @Override
        public void onGiftTipShow(String giftID, String gostText) {
        }

        @Override
        public void onGiftListChanged(int position, int pageCount, boolean isFirst) {
            if (isDestroyed()) {
                return;
            }
            if (pagerIndicator == null) {
                return;
            }
            updatePagerIndicator(position, pageCount, false);
            if (isFirst) {
                rightTabAlt.setVisibility(View.VISIBLE);
                leftTabAlt.setVisibility(View.GONE);
            } else {
                rightTabAlt.setVisibility(View.GONE);
                leftTabAlt.setVisibility(View.VISIBLE);
            }
        }

        public void onLoginRequired() {
            jumpToLogin();
        }

        public void onRoomInfo(String nikeName, String rid) {
            if (giftCallBack != null) {
                giftCallBack.onRoomInfoChanged(nikeName, rid);
            }
        }

        @Override
        public void onLoadingChanged(boolean newTip) {
            hasNewTips = newTip;
            if (giftCallBack != null) {
                giftCallBack.onNewTipsChanged(newTip);
            }
        }

        @Override
        public void onGiftListLoad() {
            GiftManagerCache.getInstance().requestWelfareGifts(new GiftManagerCache.GetGiftWelfareBeanCallBack() {
                @Override
                public void onWelfareLoaded(GiftListBean giftListBean) {
                    if (!GiftBaseCache.isAuthorOptionalRoom(roomType)) {
                        giftPager.applyWelfareList(giftListBean, isTuyaMode);
                        if (giftCallBack != null && giftListBean != null) {
                            hasNewTips = giftListBean.showGiftNewTips();
                            giftCallBack.onNewTipsChanged(hasNewTips);
                        }
                    }
                }

                @Override
                public void onWelfareFailed() {
                    if (isDestroyed()) {
                        return;
                    }
                    giftPager.applyWelfareList(null, isTuyaMode);
                }
            });
        }

        @Override
        public void onPkInfoUpdate(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
        }

    };
    /**
     * Forwards the send manager's recharge request to the host listener.
     */
    private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
        @Override
        public void onRecharge() {
            if (giftCallBack != null) {
                giftCallBack.onRechargeRequested();
            }
        }
    };
    private GiftSendButton.OnClickListener sendButtonClickListener = new GiftSendButton.OnClickListener() {
        @Override
        public void onSendClick(View view, final GiftCustomRepeatBean repeatBean) {
            EventAgentWrapper.onEvent(getContext(), "click_send_gift_userchatlpage_1v1");
            if (!UserUtils.isLogin()) {
                hideGiftPanel(false);
                return;
            }
            // Sending invisibly (OK) or as a visible user (no dialog) sends the same gift; only the
            // invisible send also notifies invisibleCallBack. Cancelling sends nothing.
            NobleInvisibleHelper.getInstance().showDialog(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                @Override
                public void onInvisibleDialogCancel() {

                }

                @Override
                public void onInvisibleDialogOK() {
                    sendGift(repeatBean);
                    if (invisibleCallBack != null) {
                        invisibleCallBack.onInvisibleCallBack();
                    }
                }

                @Override
                public void onInvisibleDialogIgnore() {
                    sendGift(repeatBean);
                }
            });
        }

        @Override
        public void onCustomRepeatSelected(GiftCustomRepeatBean repeatBean) {
            if (GiftBaseCache.isPkFreeRoom(roomType)) {
                if (giftPager != null) {
                    giftPager.showRepeatGift(repeatBean);
                }
            }
        }
    };
    NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    public P2PVideoGiftView(Context context) {
        super(context);
        initView(context);
    }

    public P2PVideoGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public P2PVideoGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Creates the GiftSendManager on the first call only, wires sendListener and balanceListener
     * to it, and asks it to refresh the account. Every send path uses giftSendManager directly, so
     * this must run before the first send.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
        if (giftSendManager == null) {
            giftSendManager = new GiftSendManager();
            giftSendManager.setOnSendListener(sendListener);
            giftSendManager.setOnBalanceListener(balanceListener);
            giftSendManager.updateAccount();
        }
    }

    public void bindRoom(P2PVideoGiftView bindGiftView, int roomType, String from) {
        this.parentView = bindGiftView;
        this.destroyed = false;
        // This return comes after destroyed is cleared and parentView is set, but it skips
        // registration and the newConsecutiveNormal refresh. The first bind always registers.
        if (roomBound && roomType == this.roomType) { // 同一房间类型不需要再加载
            return;
        }
        // The old room listener is unregistered before the new one is registered, so only one room
        // listener is held and release can remove it.
        this.roomType = roomType;
        roomBound = true;
        GiftManagerCache.getInstance().unregisterGiftUpdate(roomUpdateCallBack);
        GiftManagerCache.getInstance().registerGiftUpdate(from, roomType, roomUpdateCallBack = new GiftBaseCache.GiftUpdateCallBack() {

            @Override
            public void onGiftUpdated(final int roomType, final GiftListBean bean) {

                // Pager and button work moves onto the UI thread. A list is applied only if its
                // type still equals this.roomType when the task runs, so a result for a room the
                // panel has left is dropped.
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object data) {
                        if (bean != null && roomType == P2PVideoGiftView.this.roomType) {
                            giftPager.setGiftsLoaded(true);
                            giftPager.setGiftList(bean, isTuyaMode);
                            if (giftCallBack != null && bean != null) {
                                hasNewTips = giftPager.hasNewGiftTips();
                                giftCallBack.onNewTipsChanged(hasNewTips);
                            }

                            if (sendButton != null) {
                                // The custom repeat counts travel with the list. They go to the
                                // button and are also saved in GiftManagerCache.
                                sendButton.setCustomRepeatConfig(bean.repeat);
                                GiftManagerCache.getInstance().saveCustomRepeatList(bean.repeat);
                            }
                        }
                    }
                });

            }

            @Override
            public void onGiftUpdateFailed(int roomType) {

            }
        });
        // Author-optional rooms get no welfare listener, matching the welfare skips in
        // registerGiftCallBack and onGiftListLoad.
        if (!GiftBaseCache.isAuthorOptionalRoom(roomType)) {
            registerGiftCallBack(true);
        }
        newConsecutiveNormal = PreferenceManager.getInt("new_consecutive_normal_switch", 1) == 1;
    }

    /**
     * Inflates the panel layout and binds its views. The panel starts invisible with the send
     * button disabled. The panel itself receives clicks, and a tap on the panel background falls
     * into the default branch of onClick, which closes it.
     */
    private void initView(Context context) {

        this.context = context;

        setBackgroundResource(android.R.color.transparent);
        inflate(context, R.layout.p2p_video_gift_view, this);

        nobleIcon = (NobleChangeImageView) findViewById(R.id.p2p_gift_noble_icon);
        nobleIndicatorHelper = new NobleIndicatorChangeHelper(nobleIcon);
        nobleIcon.setOnClickListener(this);
        topContainer = (RelativeLayout) findViewById(R.id.p2p_gift_top);
        leftTabAlt = findViewById(R.id.p2p_gift_recharge);
        rightTabAlt = findViewById(R.id.p2p_gift_sunshine);
        // The sunshine tab starts visible only when this preference flag is set.
        if (PreferenceManager.getBoolean("new_user_level_sunshine_value_show")) {
            rightTabAlt.setVisibility(View.VISIBLE);
        }
        giftPager = (GiftPagerView) findViewById(R.id.p2p_gift_pager);
        pagerIndicator = (ViewPagerDotIndicator) findViewById(R.id.p2p_gift_indicator);
        // With a page count of 0 the indicator is hidden if it was showing.
        updatePagerIndicator(0, 0, false);
        sendButton = (GiftSendButton) findViewById(R.id.p2p_gift_send);
        sendButton.setSendClickListener(sendButtonClickListener);
        sendButton.setSendEnabled(false);
        burstView = (GiftBurstView) findViewById(R.id.p2p_gift_burst);
        burstView.setOnClickListener(this);
        leftTabAlt.setOnClickListener(this);
        rightTabAlt.setOnClickListener(this);
        giftPager.setGiftPagerCallBack(pagerCallBack);
        balanceIcon = (ImageView) findViewById(R.id.p2p_gift_balance_icon);
        balanceText = (TextView) findViewById(R.id.p2p_gift_balance);
        voucherIcon = (ImageView) findViewById(R.id.p2p_gift_voucher_icon);
        voucherText = (TextView) findViewById(R.id.p2p_gift_voucher);

        updatePagerIndicator(0, 0, true);
        setOnClickListener(this);
        setVisibility(View.INVISIBLE);

        // Registering the same subscriber twice is an error in EventBus, so registration is
        // skipped if this view is already registered.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        initAnimations();

        // A second update listener for the fixed "live" source and room type 17. Like the room
        // listener, it applies a list only when the delivered type equals this.roomType at run
        // time.
        GiftManagerCache.getInstance().registerGiftUpdate("live", 17, liveUpdateCallBack = new GiftBaseCache.GiftUpdateCallBack() {
            @Override
            public void onGiftUpdated(final int roomType, final GiftListBean bean) {

                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object data) {
                        if (bean != null && roomType == P2PVideoGiftView.this.roomType) {
                            giftPager.setGiftsLoaded(true);
                            giftPager.setGiftList(bean, isTuyaMode);
                            if (giftCallBack != null && bean != null) {
                                hasNewTips = giftPager.hasNewGiftTips();
                                giftCallBack.onNewTipsChanged(hasNewTips);
                            }

                            if (sendButton != null) {
                                sendButton.setCustomRepeatConfig(bean.repeat);
                                GiftManagerCache.getInstance().saveCustomRepeatList(bean.repeat);
                            }
                        }
                    }
                });

            }

            @Override
            public void onGiftUpdateFailed(int roomType) {

            }
        });

    }

    /**
     * The panel counts as destroyed after release, once context is null, or once the hosting
     * Activity is finishing. The cast requires the view to have been built with an Activity
     * context.
     */
    final boolean isDestroyed() {
        if (destroyed) {
            return true;
        }
        if (this.context == null) {
            return true;
        }
        return (((Activity) context).isFinishing());
    }

    /**
     * Hides the sunshine tab and sets the top area's height from a dimension resource before
     * opening, with no PK author list.
     */
    public void showForAuthor(final AuchorBean bean, final int roomType) {
        rightTabAlt.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = topContainer.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(2131099946);
        topContainer.setLayoutParams(layoutParams);

        showGiftPanel(bean, roomType, null);
    }

    /**
     * A missing author or uid is allowed only in author-optional rooms; elsewhere the call does
     * nothing.
     */
    private void showGiftPanel(final AuchorBean bean, final int roomType, final List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkList) {
        if (bean == null || TextUtils.isEmpty(bean.uid)) {
            if (!GiftBaseCache.isAuthorOptionalRoom(roomType))
                return;
        }

        if (isDestroyed()) {
            return;
        }

        showNobleIndicator();

        requestUserInfo();

        // authorBean is replaced even when the panel is already showing, so later sends go to the
        // newest recipient.
        authorBean = bean;
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_PANEL);
        }

        // Reloads when the type always reloads, when the pager has no gifts, or when the type
        // differs. For example, a panel last loaded for 26 and opened for 17 reloads, while a
        // second open for 26 with gifts already loaded does not.
        if (GiftBaseCache.isAlwaysReloadRoom(roomType) || (giftPager.getGiftListBean() == null || giftPager.getGiftListBean().isEmpty()) || this.roomType != roomType) {
            loadGiftList(roomType);
        }

        // Normal rooms prefetch welfare gifts with no callback of their own.
        if (!GiftBaseCache.isPkFreeRoom(roomType) && !GiftBaseCache.isAlwaysReloadRoom(roomType) && !GiftBaseCache.isNoRepeatRoom(roomType) && !GiftBaseCache.isAuthorOptionalRoom(roomType)) {
            GiftManagerCache.getInstance().requestWelfareGifts((GiftManagerCache.GetGiftWelfareBeanCallBack) null);
        }
        giftPager.configurePlatform(roomType, isTuyaMode);
        if (pkList != null && pkList.size() > 1) {
            giftPager.setPkAuthor(pkList);
        }
        setBalanceVisibility(View.VISIBLE);

        // The account refresh, enter animation, host balance callback and popup notice happen only
        // on the transition to visible, so calling this on an open panel only updates its data.
        // The animation used depends on isTuyaMode.
        if (this.getVisibility() != View.VISIBLE) {
            if (giftSendManager != null) {
                giftSendManager.updateAccount();
            }
            if (DeviceUtils.isAnimationDisabled()) {
                setVisibility(View.VISIBLE);
            } else if (!animating) {
                if (isTuyaMode) {
                    startAnimation(enterAnimAlt);
                } else {
                    startAnimation(enterAnim);
                }
            }

            if (giftCallBack != null) {
                giftCallBack.onBalanceChanged();
            }
            if (popupObserver != null) {
                popupObserver.onPopupShow("gift");
            }
        }

        if (isTuyaMode) {
            bringToFront();
        }

    }

    /**
     * Asks for the logged-in user's info with a null callback. Nothing here waits for the reply.
     */
    private void requestUserInfo() {
        if (UserUtils.isLogin()) {
            UserHttpManager manager = new UserHttpManager();
            manager.requestUserInfo(null);
        }
    }

    private void initAnimations() {
        enterAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_show_portrait);
        enterAnim.setAnimationListener(enterAnimListener);
        exitAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.panel_hide_portrait);
        exitAnim.setAnimationListener(exitAnimListener);

        enterAnimAlt = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.push_up_in);
        enterAnimAlt.setAnimationListener(enterAnimListener);
        exitAnimAlt = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.push_down_out);
        exitAnimAlt.setAnimationListener(exitAnimListener);

        // Scales around the view's centre. With CycleInterpolator(1) the scale follows 1 −
        // 0.2·sin(2πt), so in 260 ms it shrinks to 0.8, grows to 1.2 and ends at its normal size.
        tapAnim = new ScaleAnimation(
                1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        tapAnim.setInterpolator(new CycleInterpolator(1f));
        tapAnim.setDuration(260);
        tapAnimAlt = new ScaleAnimation(
                1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        tapAnimAlt.setInterpolator(new CycleInterpolator(1f));
        tapAnimAlt.setDuration(260);

    }

    /**
     * Selection is cleared and the noble refresh stops even when the panel is already hidden. The
     * close steps run at once when animations are off or noAnim is set. Otherwise they run when
     * the exit animation ends. An exit is not started while another animation is running.
     */
    public void hideGiftPanel(boolean noAnim) {

        TuyaViewStateManager.getInstance().reset();

        handler.removeMessages(MSG_HIDE_PANEL);

        hideNobleIndicator();

        if (this.getVisibility() != View.INVISIBLE) {
            if (DeviceUtils.isAnimationDisabled() || noAnim) {
                setVisibility(View.INVISIBLE);
                GiftManagerCache.getInstance().onPanelClosed(roomType, closeUpdateCallBack);
                if (giftCallBack != null) {
                    giftCallBack.onGiftPanelHidden();
                }
                if (popupObserver != null) {
                    popupObserver.onPopupDismiss("gift");
                }
            } else if (!animating) {
                if (isTuyaMode) {
                    startAnimation(exitAnimAlt);
                } else {
                    startAnimation(exitAnim);
                }
            }

        }
        if (sendButton != null) {
            sendButton.setGiftModel(null);
        }
        selectedGift = null;
        GiftSelectedStateManager.getInstance().clearSelected();
    }

    /**
     * Runs the immediate close path of hideGiftPanel with no visibility or animation checks. The
     * recharge tab uses it in isTuyaMode.
     */
    private void hideAndNotify() {
        TuyaViewStateManager.getInstance().reset();

        handler.removeMessages(MSG_HIDE_PANEL);

        hideNobleIndicator();
        setVisibility(View.INVISIBLE);

        GiftManagerCache.getInstance().onPanelClosed(roomType, closeUpdateCallBack);
        if (giftCallBack != null) {
            giftCallBack.onGiftPanelHidden();
        }
        if (popupObserver != null) {
            popupObserver.onPopupDismiss("gift");
        }
        if (sendButton != null) {
            sendButton.setGiftModel(null);
        }
        selectedGift = null;
        GiftSelectedStateManager.getInstance().clearSelected();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Calls onFinish directly so the burst view hides and the send button comes back at once.
     * Setting pagerReset first keeps that onFinish from starting a wait countdown. cancel then
     * stops the timer from finishing again on its own.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            pagerReset = true;
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * repeatCount 0 and lastSendTime 0 make the first send look more than REPEAT_INTERVAL old, so
     * buildGiftJson starts its count at 1 under a fresh id.
     */
    private void prepareGift(GiftModel model) {
        cancelCountdown();
        burstsBean.giftid = model.giftid;
        burstsBean.giftBean = model;
        burstsBean.repeatId = generateRepeatId();
        burstsBean.repeatCount = 0;
        burstsBean.lastSendTime = 0;
    }

    /**
     * Leaves selectedGift alone, so the pager still reports a gift as enabled while the send path
     * holds nothing to send.
     */
    final void resetGift() { // 重新置灰发礼按钮
        LivingLog.e(TAG, "------reset");
        cancelCountdown();
        burstsBean.giftBean = null;
        burstsBean.lastSendTime = 0;
        burstsBean.giftid = "";
        burstsBean.repeatCount = 0;
        burstsBean.repeatId = "";
        sendButton.setSendEnabled(false);
    }

    /**
     * Dots show only outside isTuyaMode and only for more than one page. With ignore set, nothing
     * changes. For example, (2, 5, false) shows dot 2 of 5, and (0, 1, false) hides the dots if
     * they were showing.
     */
    private void updatePagerIndicator(int position, int pageCount, boolean ignore) {
        if (!isTuyaMode && pageCount > 1) {
            if (!ignore) {
                if (pagerIndicator.getVisibility() != View.VISIBLE) {
                    pagerIndicator.setVisibility(View.VISIBLE);
                }
                pagerIndicator.setPosition(position, pageCount);
            }
        } else {
            if (!ignore && pagerIndicator.getVisibility() == View.VISIBLE) {
                pagerIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void sendGiftTo(AuchorBean author) {
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297360, new Object[0]));
            return;
        }
        if (isDestroyed()) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }
    }

    public String generateRepeatId() {
        StringBuilder rand = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rand.append((int) (Math.random() * 10));
        }
        return "@" + UserUtils.getUserId() + authorUid + roomId + System.currentTimeMillis() + rand.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Switches payment between voucher and wallet. With no voucher balance it only sets
            // type 517 and returns without saving. Otherwise a voucher payer moves to 517 and the
            // balance row is shown, a wallet payer moves to 804 and the balance row is hidden, and
            // the choice is saved.
            case 2131231221:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }

                if (voucherBalance <= 0L) {
                    PaymentMethod.setPaymentType(517);
                    return;
                }
                if (PaymentMethod.isVoucher()) {
                    setBalanceVisibility(View.VISIBLE);
                    StringUtils.getString(2131297364, new Object[0]);
                    PaymentMethod.setPaymentType(517);
                } else {
                    StringUtils.getString(2131297382, new Object[0]);
                    setBalanceVisibility(View.GONE);
                    PaymentMethod.setPaymentType(804);
                }
                PaymentMethod.savePaymentType();
                break;
            // Each tap on the burst view sends the armed gift again without a custom repeat, and
            // the pulse restarts from the beginning.
            case R.id.p2p_gift_burst:
                sendGift((GiftCustomRepeatBean) null);
                v.clearAnimation();
                v.startAnimation(tapAnimAlt);
                break;
            case 2131232224:
            case 2131232360:
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                centerTab.setSelected(true);
                if (UserUtils.isLogin()) {
                    setBalanceText(WalletManager.getBalance(UserUtils.getUserId()));
                }
                break;
            case R.id.p2p_gift_recharge:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "click_balance_gift_userchatlpage_1v1");
                if (giftSendManager != null) {
                    giftSendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                }

                // In isTuyaMode the panel also closes right away while the recharge dialog is
                // shown.
                if (isTuyaMode) {
                    hideAndNotify();
                }
                break;
            case R.id.p2p_gift_sunshine:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                if (giftCallBack != null) {
                    giftCallBack.onRechargeRequested();
                }
                break;
            case 2131232766:
                hideGiftPanel(false);
                break;
            // Opens the noble entry for the current author and room, then closes the panel. This
            // only happens when the context is an Activity.
            case R.id.p2p_gift_noble_icon:
                if (!UserUtils.isLogin()) {
                    jumpToLogin();
                    return;
                }
                if (!(getContext() instanceof Activity)) {
                    return;
                }
                nobleIndicatorHelper.openNobleEntry(authorUid, roomId);
                hideGiftPanel(false);
                break;
            default:
                // Clicks on the panel background, and on ids not listed above, stop wait-countdown
                // messages and close the panel. waitCountdown keeps its value.
                handler.removeMessages(MSG_WAIT_COUNTDOWN);
                sendButton.setSendEnabled(false);
                hideGiftPanel(false);
                break;
        }
    }

    /**
     * Needs context to still be the hosting Activity. The panel is closed after the login screen
     * is started.
     */
    final void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity((Activity) this.context);
        hideGiftPanel(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult res) {
        if (giftSendManager != null) {
            requestUserInfo();
            giftSendManager.updateAccount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendRedPacketResultBean bean) {
        hideGiftPanel(false);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setListenerEnabled(boolean listenerEnabled) {
        this.listenerEnabled = listenerEnabled;
    }

    /**
     * A null bean keeps the previous authorUid and an empty newRoomId keeps the previous roomId.
     * Any running wait countdown is dropped and the button text is restored, but the button's
     * enabled state is left as it was.
     */
    public void showGiftForRoom(AuchorBean bean, String newRoomId) {

        roomAuthorBean = bean;

        if (bean != null) {
            authorUid = bean.getUid();
        }

        if (!TextUtils.isEmpty(newRoomId)) {
            roomId = newRoomId;
        }

        waitCountdown = 0;

        if (handler != null) {
            handler.removeMessages(MSG_WAIT_COUNTDOWN);
        }

        if (sendButton != null) {
            sendButton.setSendText(StringUtils.getString(2131297405, new Object[0]));
        }

        giftPager.setLiveAuchorBean(bean);
    }

    /**
     * Same reset as showGiftForRoom for a feed. It stores the feed and never changes roomId.
     */
    public void showGiftForFeed(AuchorBean bean, BaseFocusFeed feed) {
        this.feedBean = feed;
        this.roomAuthorBean = bean;

        if (bean != null) {
            authorUid = bean.getUid();
        }

        waitCountdown = 0;
        if (handler != null) {
            handler.removeMessages(MSG_WAIT_COUNTDOWN);
        }

        if (sendButton != null) {
            sendButton.setSendText(StringUtils.getString(2131297405, new Object[0]));
        }

        giftPager.setLiveAuchorBean(bean);
    }

    private void loadGiftList(final int roomType) {

        // On success the pager gets the list and this.roomType is taken from the request. A failed
        // load therefore keeps the old type, and the next showGiftPanel sees a mismatch and tries
        // again.
        GiftManagerCache.GetGiftListBeanCallBack callBack = new GiftManagerCache.GetGiftListBeanCallBack() {

            @Override
            public void onGiftListBean(GiftListBean giftListBean) {
                giftPager.setGiftsLoaded(true);
                giftPager.setGiftList(giftListBean, isTuyaMode);
                P2PVideoGiftView.this.roomType = roomType;
                if (giftCallBack != null && giftListBean != null) {
                    hasNewTips = giftListBean.showGiftNewTips();
                    giftCallBack.onNewTipsChanged(hasNewTips);
                }
                giftPager.configurePlatform(P2PVideoGiftView.this.roomType, isTuyaMode);
            }

            @Override
            public void onFailure() {
                if (isDestroyed()) {
                    return;
                }
                // The failure toast appears only while the panel is open. The pager gets a null
                // list either way.
                if (isShowing()) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            "\u793c\u7269\u5217\u8868\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
                giftPager.setGiftList(null, isTuyaMode);
            }

            @Override
            public void onRepeat(List<GiftCustomRepeatBean> list) {
                if (sendButton != null) {
                    sendButton.setCustomRepeatConfig(list);
                    GiftManagerCache.getInstance().saveCustomRepeatList(list);
                }
            }
        };
        // Room types that always reload use refreshGiftList. All other types go through
        // requestGiftList.
        if (GiftBaseCache.isAlwaysReloadRoom(roomType)) {
            GiftManagerCache.getInstance().refreshGiftList("gift_pannel", roomType, callBack);
        } else {
            GiftManagerCache.getInstance().requestGiftList("gift_pannel", roomType, callBack);
        }
    }

    /**
     * With register true, the new callback replaces the held welfareCallBack after the old one is
     * unregistered, so at most one stays registered for release to remove. With register false,
     * the callback is used for a single request and is not stored.
     */
    public void registerGiftCallBack(boolean register) {
        GiftManagerCache.GetGiftWelfareBeanCallBack callBack = new GiftManagerCache.GetGiftWelfareBeanCallBack() {

            @Override
            public void onWelfareLoaded(GiftListBean giftListBean) {

                if (isDestroyed()) {
                    return;
                }

                // Welfare results are applied only in room types that neither always reload nor
                // have an optional author.
                if (!GiftBaseCache.isAlwaysReloadRoom(roomType) && !GiftBaseCache.isAuthorOptionalRoom(roomType)) {
                    giftPager.setGiftsLoaded(true);
                    giftPager.applyWelfareList(giftListBean, isTuyaMode);
                    if (giftCallBack != null && giftListBean != null) {
                        hasNewTips = giftPager.hasNewGiftTips();
                        giftCallBack.onNewTipsChanged(hasNewTips);
                    }
                }
            }

            @Override
            public void onWelfareFailed() {
                if (isDestroyed()) {
                    return;
                }
                updatePagerIndicator(0, 0, false);
                giftPager.applyWelfareList(null, isTuyaMode);

            }
        };
        if (register) {
            GiftManagerCache.getInstance().unregisterWelfareCallBack(welfareCallBack);
            GiftManagerCache.getInstance().registerWelfareCallBack(welfareCallBack = callBack);
        } else {
            GiftManagerCache.getInstance().requestWelfareGifts(callBack);
        }
    }

    /**
     * A false argument does nothing. true replaces any running timer with a 3000 ms one ticking
     * every 100 ms, and the burst view replaces the send button while it runs.
     */
    private void startCountdown(boolean start) {
        if (start) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(REPEAT_INTERVAL, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    burstView.setVisibility(View.VISIBLE);
                    // Shows tenths of a second left. For example, 2850 ms shows "28". The "30" set
                    // before start is the same scale for 3000 ms.
                    burstView.setCountdownText(millisUntilFinished / 100 + "");
                    sendButton.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    burstView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    LivingLog.e(TAG, "timer finish, mGiftWaitTime:" + waitTime + ", isPagerReset:" + pagerReset);

                    // A natural finish starts the wait countdown only if the server set a wait and
                    // none is running. An early finish from cancelCountdown clears pagerReset
                    // instead.
                    if (pagerReset) {
                        pagerReset = false;
                    } else {
                        if (waitTime > 0 && waitCountdown == 0) {
                            waitCountdown = waitTime;
                            if (waitTime > 0 && handler != null) {
                                handler.removeMessages(MSG_WAIT_COUNTDOWN);
                                handler.sendEmptyMessage(MSG_WAIT_COUNTDOWN);
                            }
                        }
                    }
                    // When the window closes with a host listener and an armed gift that was sent
                    // at least once, the count returns to 0.
                    if (giftCallBack != null && burstsBean.giftBean != null && burstsBean.repeatCount >= 1) {
                        burstsBean.repeatCount = 0;
                    }
                }
            };
            burstView.setVisibility(View.VISIBLE);
            burstView.setCountdownText("30");
            sendButton.setVisibility(View.GONE);
            countDownTimer.start();
        }
    }

    /**
     * Reads all three balances for the current user from WalletManager and asks the send manager,
     * if it exists, to refresh the account.
     */
    public void refreshBalance() {
        balance = WalletManager.getBalance(UserUtils.getUserId());
        sunBalance = WalletManager.getSunBalance(UserUtils.getUserId());
        voucherBalance = WalletManager.getVoucherBalance(UserUtils.getUserId());
        if (giftSendManager != null) {
            giftSendManager.updateAccount();
        }
    }

    /**
     * Checks run in order: room id, armed gift, sendability, privilege level, then price against
     * balance. Cooling is checked next, and then the gift type picks the request. For example,
     * price 10 with a price buff ratio of 0.85 gives ceil(8.5) = 9, and a custom repeat of 66 on a
     * combo gift makes tempPay 594.
     */
    private void sendGift(GiftCustomRepeatBean repeatBean) {
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297370, new Object[0]));
            return;
        }

        if (TextUtils.isEmpty(burstsBean.giftid) || burstsBean.giftBean == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297404, new Object[0]));
            return;
        }

        if (!burstsBean.giftBean.canSendPKFreeGift()) {
            return;
        }

        if (burstsBean.giftBean.isPrivilegeGift() && burstsBean.giftBean.property != null && burstsBean.giftBean.property.level > 0 && UserUtils.getUserLevel() < burstsBean.giftBean.property.level) {
            ToastUtils.showToast(BaseApplication.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", Integer.valueOf(burstsBean.giftBean.property.level)));
            return;
        }

        BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();

        // 余额判断
        if (burstsBean.giftBean.isGift()) {
            // Gifts that BuffGiftManager excludes for this room always pay list price. Other gifts
            // are multiplied by the active price buff and rounded up.
            if (BuffGiftManager.isBuffExcluded(roomType, burstsBean.giftBean)) {
                burstsBean.giftBean.tempPay = burstsBean.giftBean.getPrice();
            } else {
                if (buffGiftManager.hasBuff("price")) {
                    burstsBean.giftBean.tempPay = (long) Math.ceil(burstsBean.giftBean.getPrice() * buffGiftManager.getBuffRatio("price"));
                } else {
                    burstsBean.giftBean.tempPay = burstsBean.giftBean.getPrice();
                }
            }
            if (repeatBean != null) {
                if (repeatBean.number > 0) {
                    if (burstsBean.giftBean.isSupportRepeatSendGift()) {
                        burstsBean.giftBean.tempPay = burstsBean.giftBean.tempPay * repeatBean.number;
                    }
                }
            }
            // When paying by voucher, a shortfall is only logged and the send returns without a
            // dialog. A wallet shortfall shows the no-balance dialog.
            if (PaymentMethod.isVoucher()) {
                boolean notEnough = voucherBalance < 0 || burstsBean.giftBean.tempPay > voucherBalance;
                if (notEnough && giftSendManager != null) {
                    String s = "gift send preview result tempPay = " + burstsBean.giftBean.tempPay + " - tempBalanceAcmeVoucher=" + voucherBalance;
                    LogManager.getInstance().e(s);
                    return;
                }
            } else {
                if (balance < 0 || burstsBean.giftBean.tempPay > balance) {
                    if (giftSendManager != null) {
                        String s = "gift send preview result tempPay = " + burstsBean.giftBean.tempPay + " - tempBalance=" + balance;
                        giftSendManager.showNoBalanceDialog(getContext(), R.string.huajiaodou_not_enough);
                        LogManager.getInstance().e(s);
                    }
                    return;
                }
            }
        } else if (burstsBean.giftBean.isSunGift()) {
            // Sun gifts multiply by any positive custom repeat number, whether or not the gift
            // supports combos.
            burstsBean.giftBean.tempPay = burstsBean.giftBean.getPrice();
            if (repeatBean != null) {
                if (repeatBean.number > 0) {
                    burstsBean.giftBean.tempPay = burstsBean.giftBean.getPrice() * repeatBean.number;
                }
            }
            if (sunBalance < 0 || burstsBean.giftBean.tempPay > sunBalance) {
                if (giftSendManager != null) {
                    giftSendManager.showRechargeDialog(getContext(), R.string.gift_no_enough_sun, false);
                }
                return;
            }
        }

        handler.removeMessages(MSG_HIDE_PANEL);

        // PK-free rooms dispatch nothing from here. In no-repeat rooms only interactive coin gifts
        // are dispatched.
        if (!GiftBaseCache.isPkFreeRoom(roomType)) {
            if (burstsBean.giftBean.isGift()) {
                if (burstsBean.giftBean.isInteractive()) {
                    final Long endTime = coolingEndTimes.get(burstsBean.giftBean.giftid);
                    // A gift still cooling is refused with its own toast, or a default one. The
                    // cooling end time is written before the request goes out, so a failed request
                    // still starts the cooling. For example, a 30-second cooling blocks the gift
                    // until now + 30000 ms.
                    if (endTime != null && endTime > System.currentTimeMillis()) {
                        String toast = burstsBean.giftBean.getCoolingToast();
                        if (TextUtils.isEmpty(toast)) {
                            toast = StringUtils.getString(2131297397, new Object[0]);
                        }
                        ToastUtils.showToast(BaseApplication.getContext(), toast);
                        return;
                    }
                    int coolingTime = burstsBean.giftBean.getCoolingTime();
                    if (coolingTime > 0) {
                        coolingEndTimes.put(burstsBean.giftBean.giftid, System.currentTimeMillis() + coolingTime * 1000);
                    }
                    sendInteractiveGift(burstsBean.giftBean);
                } else {
                    if (!GiftBaseCache.isNoRepeatRoom(roomType)) {
                        sendGiftRequest(burstsBean.giftBean, repeatBean);
                    }
                }
            } else if (burstsBean.giftBean.isSunGift()) {
                sendSunGiftRequest(burstsBean.giftBean, repeatBean);
            } else if (burstsBean.giftBean.isWelfare()) {
                sendInteractiveRequest(burstsBean.giftBean, repeatBean);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // Neither message is handled once the panel is destroyed.
        if (isDestroyed() || destroyed) {
            return;
        }

        switch (msg.what) {
            case MSG_HIDE_PANEL:
                hideGiftPanel(false);
                break;
            case MSG_WAIT_COUNTDOWN:
                // Counts down one second per message. For example, waitTime 3 shows 3, then 2,
                // then 1 followed by the suffix string, and about 3 s after the first message the
                // button is enabled with its normal text again.
                if (waitCountdown > 0) {
                    sendButton.setSendEnabled(false);
                    sendButton.setSendText(waitCountdown + StringUtils.getString(2131297398, new Object[0]));
                    waitCountdown--;
                    handler.sendEmptyMessageDelayed(MSG_WAIT_COUNTDOWN, 1000);
                } else {
                    sendButton.setSendEnabled(true);
                    sendButton.setSendText(StringUtils.getString(2131297405, new Object[0]));
                    handler.removeMessages(MSG_WAIT_COUNTDOWN);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null payload means buildGiftJson refused the send because it came too soon, so no request
     * is made. Voucher payers send with PAY_VOUCHER; everyone else sends with 0.
     */
    private void sendGiftRequest(GiftModel gift, GiftCustomRepeatBean repeatBean) {
        JSONObject extData = buildGiftJson(gift, repeatBean);
        if (extData == null) {
            return;
        }
        giftSendManager.sendGift(gift, roomType, authorBean, roomId, extData, PaymentMethod.isVoucher() ? GiftSendManager.PAY_VOUCHER : 0, "", false, "");
    }

    /**
     * Welfare gifts go out through sendWelfareGift with the fixed type 19 instead of roomType.
     */
    private void sendInteractiveRequest(GiftModel gift, GiftCustomRepeatBean repeatBean) {
        JSONObject extData = buildGiftJson(gift, repeatBean);
        if (extData == null) {
            return;
        }
        giftSendManager.sendWelfareGift(gift, 19, authorBean, roomId, extData.toString(), "");
    }

    /**
     * canSendInteractive is checked again at send time, because the host can change it after the
     * gift was picked.
     */
    private void sendInteractiveGift(GiftModel gift) {
        if (canSendInteractive) {
            JSONObject extData = buildGiftJson(gift, null);
            if (extData == null) {
                return;
            }
            giftSendManager.sendInteractiveGift(gift, roomType, authorBean, roomId, extData.toString(), !PaymentMethod.isVoucher(), false);
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297345, new Object[0]));
        }
    }

    private void sendSunGiftRequest(GiftModel gift, GiftCustomRepeatBean repeatBean) {
        JSONObject extData = buildGiftJson(gift, repeatBean);
        if (extData == null) {
            return;
        }
        giftSendManager.sendSunGift(gift, 19, authorBean, roomId, extData.toString());
    }

    private void sendGiftWithFeed(GiftModel giftModel, GiftCustomRepeatBean repeatBean, String feedGiftid, BaseFocusFeed feedBean) {
        JSONObject extData = buildGiftJson(giftModel, repeatBean);
        if (extData == null) {
            return;
        }
        giftSendManager.sendFeedGift(giftModel, roomType, authorBean, feedGiftid, extData.toString(), "", feedBean);
    }

    public void setProomId(String proomId) {
        this.proomId = proomId;
    }

    /**
     * Builds the extra data for a send and keeps the combo count. A custom repeat above 1 always
     * opens a new combo with count 1, starts no countdown and leaves lastSendTime unchanged. Plain
     * sends extend the combo within REPEAT_INTERVAL or restart it, and they return null when they
     * come faster than repeatWaitTime allows. A JSON error is printed and whatever was put so far
     * is returned.
     */
    private JSONObject buildGiftJson(GiftModel giftModel, GiftCustomRepeatBean repeatBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Repeat bookkeeping reads burstsBean.giftBean, the gift set by prepareGift, not the
            // giftModel argument.
            if (burstsBean.giftBean.isSupportRepeatSendGift()) {
                // 自定义连送数量
                if (repeatBean != null && repeatBean.number > 1) {
                    burstsBean.repeatCount = 1;
                    burstsBean.repeatId = generateRepeatId();
                    repeatStep = 0;
                    jsonObject.put("repeatId", burstsBean.repeatId);
                    jsonObject.put("repeatNum", burstsBean.repeatCount);
                    jsonObject.put("customRepeat", repeatBean.toJsonObject());
                    startCountdown(false);
                } else {
                    long delta = System.currentTimeMillis() - burstsBean.lastSendTime;
                    if (delta > REPEAT_INTERVAL) { // 超过连送间隔则重新开始计数
                        burstsBean.repeatCount = 1;
                        burstsBean.repeatId = generateRepeatId();
                        repeatStep = 0;
                    } else {
                        burstsBean.repeatCount++;
                        repeatStep = repeatStep + 1;
                    }

                    jsonObject.put("repeatId", burstsBean.repeatId);
                    jsonObject.put("repeatNum", burstsBean.repeatCount);

                    if (giftModel.isPKFreeGift() || GiftBaseCache.isNoRepeatRoom(roomType)) {
                        startCountdown(false);
                    } else {
                        startCountdown(true);
                    }

                    // For example, with repeatWaitTime 0.5: a first send is accepted with count 1
                    // and lastSendTime T. At T+300 the count goes to 2 and repeatStep to 1, but
                    // 300 < 500, so a toast shows, the count drops back to 1 and null is returned.
                    // At T+700 the count goes to 2 again and the send is accepted.
                    if (delta < (long) (repeatWaitTime * 1000.0F)) {
                        if (repeatStep % 20 == 1) { // 避免过多Toast
                            ToastUtils.showToast(context, StringUtils.getString(2131297414, new Object[0]));
                        }
                        if (burstsBean.repeatCount > 1) {
                            burstsBean.repeatCount--;
                        }
                        return null;
                    } else {
                        burstsBean.lastSendTime = System.currentTimeMillis();
                    }
                }
            }

            if (!TextUtils.isEmpty(proomId)) {
                jsonObject.put("proomid", proomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads "repeat_wait_time" and "wait_time" from the response's "data" object. Negative values
     * are ignored and missing keys keep the previous values. Both success and failure results pass
     * through here, so either kind can change the timing for the next send.
     */
    private void handleGiftResponse(GiftModel gift, JSONObject obj) {
        LivingLog.e(TAG, "handle, json:" + obj);
        if (gift != null && obj != null) {
            JSONObject json = obj.optJSONObject("data");
            if (json != null) {
                if (json.has("repeat_wait_time")) {
                    float wait = (float) json.optDouble("repeat_wait_time", 0.0);
                    if (wait >= 0) {
                        repeatWaitTime = wait;
                    }
                }
                if (json.has("wait_time")) {
                    int wait = json.optInt("wait_time", 0);
                    if (wait >= 0) {
                        waitTime = wait;
                    }
                }
            }
        }
    }

    /**
     * A waitTime of 0 sets waitCountdown to 0 and posts nothing, so the button's state is left to
     * the other paths.
     */
    final void startWaitCountdown() {
        waitCountdown = waitTime;
        if (waitTime > 0) {
            handler.removeMessages(MSG_WAIT_COUNTDOWN);
            handler.sendEmptyMessage(MSG_WAIT_COUNTDOWN);
        }
    }

    /**
     * A negative balance shows "0". isTuyaMode formats the number with NumberUtils; otherwise the
     * plain digits are shown. setVoucherText below follows the same rule but also shows "0" for
     * zero.
     */
    private void setBalanceText(long balance) {
        if (balanceText != null) {
            if (balance < 0) {
                balanceText.setText("0");
            } else {
                if (isTuyaMode) {
                    balanceText.setText(NumberUtils.format(balance));
                } else {
                    balanceText.setText(String.valueOf(balance));
                }
            }
        }
    }

    private void setVoucherText(long balance) {

        if (voucherText == null) {
            return;
        }

        if (balance <= 0) {
            voucherText.setText("0");
        } else {
            if (isTuyaMode) {
                voucherText.setText(NumberUtils.format(balance));
            } else {
                voucherText.setText(String.valueOf(balance));
            }
        }

    }

    /**
     * The panel is hidden first, while context and giftCallBack are still set, so the immediate
     * close path can still notify the host. If the exit animation is taken instead, its end
     * handler sees destroyed and skips the close notifications. After this, isDestroyed is true,
     * and every listener this panel registered with GiftManagerCache, EventBus and the send
     * manager is removed or released.
     */
    public void release() {

        hideGiftPanel(false);

        if (httpTask != null) {
            httpTask.cancel();
        }

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

        if (giftPager != null) {
            giftPager.releasePager();
        }

        roomId = "";
        destroyed = true;
        roomType = 0;
        context = null;
        parentView = null;
        popupObserver = null;
        giftCallBack = null;
        BackpackItemCoolHelper.clearCompleteListener();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        GiftManagerCache.getInstance().unregisterGiftUpdate(roomUpdateCallBack);
        GiftManagerCache.getInstance().unregisterGiftUpdate(liveUpdateCallBack);
        GiftManagerCache.getInstance().unregisterWelfareCallBack(welfareCallBack);

        if (giftSendManager != null) {
            giftSendManager.release();
        }

    }

    /**
     * Registered with the send manager in setPlatform. It turns manager results into UI changes on
     * this panel. Success, failure, feed and balance calls each check isDestroyed, except that the
     * feed message is sent before that check.
     */
    private GiftSendManager.OnSendListener sendListener = new GiftSendManager.OnSendListener() {

        @Override
        public Context getContext() {
            return P2PVideoGiftView.this.getContext();
        }

        @Override
        public void onSendSuccess(int platform, ChatGift chatGift, GiftModel gift, long balance, JSONObject result, int payType, JSONObject params) {
            // A voucher payment is recognised by payType equal to PAY_VOUCHER. The balance
            // argument then holds the voucher balance.
            onSendSuccessWithPayment(platform, chatGift, gift, balance, result, payType == GiftSendManager.PAY_VOUCHER);
        }

        @Override
        public void onSendFailure(int platform, GiftModel gift, int errorCode, String errorMsg, JSONObject results, int subErrno) {
            onSendFailed(platform, gift, errorCode, errorMsg, results, false);
        }

        @Override
        public void onSendFeed(int platform, GiftModel gift, long balance, JSONObject data, String feedId, BaseFocusFeed feed) {
            onFeedGiftSent(platform, gift, balance, data, null, feed);
        }

        @Override
        public void onBalanceChanged(long walletBalance, long voucherBalance, long beiKeBalance) {
            // The manager's balance callback carries no sun balance, so the currently stored
            // sunBalance is passed on unchanged. The third value is not used.
            onAllBalanceUpdated(walletBalance, sunBalance, voucherBalance);
        }

        // Voucher payments update the voucher text. Wallet payments go through onSendSuccess,
        // which shows the same number as the wallet balance.
        public void onSendSuccessWithPayment(int roomType, ChatGift chatGift, GiftModel model, long voucher, JSONObject feedObj, boolean paidByVoucher) {
            if (checkSendState())
                return;
            if (paidByVoucher) {
                setVoucherText(voucher);
                handleSendSuccess(roomType, chatGift, model, feedObj);
            } else {
                onSendSuccess(roomType, chatGift, model, voucher, feedObj);
            }
        }

        public void onSendSuccess(int roomType, ChatGift chatGift, GiftModel model, long balance, JSONObject feedObj) {
            if (checkSendState())
                return;
            // Coin gifts update the balance text. Welfare gifts use up one of their free uses
            // locally.
            if (model.isGift()) {
                setBalanceText(balance);
            } else if (model.isWelfare()) {
                model.property.free_num -= 1L;
            }
            handleSendSuccess(roomType, chatGift, model, feedObj);

        }

        // Tells the host a gift was sent, and selects it again when the pager still has it
        // selected. Server timing is then read. A non-combo gift closes the panel after 2000 ms,
        // or at once for a isTuyaGift, reports result 1 and starts the wait countdown. Combo gifts
        // keep the panel open for more taps.
        private void handleSendSuccess(int roomType, ChatGift chatGift, GiftModel model, JSONObject feedObj) {
            if (giftCallBack != null) {
                giftCallBack.onGiftSent(chatGift, model);

                GiftModel selectedModel = giftPager.getSelectedGift();
                if (selectedModel != null && TextUtils.equals(selectedModel.giftid, model.giftid)) {
                    giftCallBack.onGiftSelected(model, giftPager.getCurrentItemView());
                }
            }
            handleGiftResponse(model, feedObj);
            if (!model.isSupportRepeatSendGift()) {
                if (isShowing()) {
                    if (model.isTuyaGift()) {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 0);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 2000);
                    }
                }
                if (giftCallBack != null) {
                    giftCallBack.onGiftResult(model, 1, "");
                }
                if (model.isGift() || model.isSunGift()) {
                    startWaitCountdown();
                }
            }

            // Only coin gifts sent in ordinary rooms are saved as recent. Tuya gifts are never
            // saved.
            if (model.isGift() && !GiftBaseCache.isPkFreeRoom(roomType) && !GiftBaseCache.isNoRepeatRoom(roomType) && !model.isTuyaGift()
                    && !GiftBaseCache.isAuthorOptionalRoom(roomType) && !GiftBaseCache.isNoRecentRoom(roomType)) {
                GiftManagerCache.getInstance().saveRecentGift(roomType, model);
            }

        }

        // Returns true, telling the caller to stop, only when the panel is destroyed. Otherwise it
        // re-enables the send button according to whether the selected gift can be sent now.
        private boolean checkSendState() {
            if (isDestroyed()) {
                return true;
            }
            if (sendButton != null) {
                if (selectedGift != null) {
                    sendButton.setSendEnabled(selectedGift.canSendPKFreeGift());
                }
            }
            return false;
        }

        // Failures are ignored while the panel is hidden. When the failed gift is the armed one,
        // the combo count is wound back by one so the next repeatNum does not skip a number.
        public void onSendFailed(int platform, GiftModel model, int errCode, String errMsg, JSONObject obj, boolean handled) {
            if (isDestroyed() || !isShowing()) {
                return;
            }

            if (sendButton != null) {
                if (selectedGift != null) {
                    sendButton.setSendEnabled(selectedGift.canSendPKFreeGift());
                }
            }
            if (TextUtils.equals(model.giftid, burstsBean.giftid)) { // 连送计数减回去
                burstsBean.repeatCount = burstsBean.repeatCount - 1;
            }

            switch (errCode) {

                case 2202: // 余额不足
                    if (model.isSunGift()) {
                        if (giftSendManager != null) {
                            giftSendManager.showRechargeDialog(getContext(), R.string.gift_no_enough_sun, false);
                        }
                    } else {
                        if (!handled && giftSendManager != null) {
                            giftSendManager.showNoBalanceDialog(getContext(), R.string.huajiaodou_not_enough);
                            String balanceInfo = "gift send http result error = " + errCode + " - platform=" + platform;
                            LogManager.getInstance().e(balanceInfo);
                        }
                    }
                    break;
                // Refreshes the buff for this gift and closes the panel, then shows the server's
                // message as given.
                case 2215: {
                    BuffGiftManager.getInstance().refreshBuff(model);
                    if (isShowing()) {
                        hideGiftPanel(false);
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), errMsg);
                    break;
                }
                default: {
                    // All other codes show the message that GiftConstant maps from the code and
                    // the server text.
                    String toast = GiftConstant.getErrorMessage(errCode, errMsg);
                    ToastUtils.showToast(BaseApplication.getContext(), toast);
                    break;
                }

            }

            // Server timing is applied even on failure, and a non-combo coin or sun gift still
            // starts the wait countdown.
            handleGiftResponse(model, obj);
            if (model != null && (model.isGift() || model.isSunGift())) {
                if (!model.isSupportRepeatSendGift()) {
                    startWaitCountdown();
                }
            }

        }

        // The IM feed message goes out before the destroyed check, so it is sent even after
        // release. It uses roomAuthorBean's uid, which must be set. After that the button is
        // re-enabled and the balance or free count is updated as on a normal success.
        public void onFeedGiftSent(int roomType, GiftModel model, long balance, JSONObject feedObj, String toast, BaseFocusFeed feedBean) {
            if (feedBean != null) {
                ImApi.getInstance().sendGiftFeed(roomAuthorBean.getUid(), model, feedBean, toast);
            }

            if (isDestroyed()) {
                return;
            }

            if (sendButton != null) {
                sendButton.setSendEnabled(true);
            }

            if (model.isGift()) {
                setBalanceText(balance);
            } else if (model.isWelfare()) {
                model.property.free_num = model.property.free_num - 1;
            }
        }

        public void onBalanceUpdated(long balance, long sunBalance) {
            P2PVideoGiftView.this.balance = balance;
            P2PVideoGiftView.this.sunBalance = sunBalance;
            setBalanceText(balance);
        }

        // Refreshes the payment type before storing the new balances. A voucher balance of 0 shows
        // "0" on the voucher text.
        public void onAllBalanceUpdated(long balance, long sunBalance, long voucher) {
            if (isDestroyed()) {
                return;
            }
            PaymentMethod.refreshPaymentType();

            onBalanceUpdated(balance, sunBalance);
            P2PVideoGiftView.this.voucherBalance = voucher;
            setVoucherText(voucher);

        }

        public void onSendSuccessWithExtra(int roomType, ChatGift chatGift, GiftModel model, long balance, JSONObject feedObj, boolean paidByVoucher, JSONObject extra) {
        }
    };

    public void setCanSendInteractive(boolean canSend) {
        this.canSendInteractive = canSend;
    }

    @Override
    public void setPopupViewObserver(PopupViewObserver observer) {
        this.popupObserver = observer;
    }

    public void refreshPager() {
        if (giftPager != null) {
            giftPager.refreshPager();
        }

    }

    public void refreshGiftCount(int roomType) {
        int count = GiftManagerCache.getInstance().getGiftCount(roomType);
        giftPager.updateGiftCount(count);

    }

    public void setGiftCallBack(OnGiftCallBack callBack) {
        this.giftCallBack = callBack;

    }

    /**
     * Host-side listener for panel events. The panel calls it from the main thread paths above,
     * and every call is null-checked.
     */
    public interface OnGiftCallBack {

        void onBalanceChanged();

        void onGiftPanelHidden();

        void onRoomInfoChanged(String userId, String roomId);

        void onGiftResult(GiftModel data, int result, String msg);

        void onPkInfoChanged(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean);

        void onGiftSent(ChatGift chatGift, GiftModel model);

        void onGiftSelected(GiftModel giftModel, View view);

        void onRechargeRequested();

        void onNewTipsChanged(boolean hasNewTips);

    }

    public interface OnBackpackItemCallBack {
        void onBackpackItemClick(BackpackItem bean, View view);
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    /**
     * All touches are dropped while an enter or exit animation runs. Otherwise the outer
     * scroller's scrolling is turned off from finger down until up or cancel, and the scroller is
     * asked not to intercept, so swipes inside the panel stay in the panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animating) {
            return false;
        }

        if (this.scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.setScrollEnabled(false);
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollController.setScrollEnabled(true);
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollController.setScrollEnabled(true);
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Repeats the intercept requests for events that reach this layout during interception,
     * without changing scrolling. The result is left to RelativeLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * An empty uid or an empty list is ignored, so an empty list never clears ids stored earlier
     * for that uid.
     */
    public void putActivityIds(String uid, List<String> ids) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (ids != null && ids.size() > 0) {
            activityIdsByUid.put(uid, ids);
        }
    }

    public boolean hasNewTips() {
        return hasNewTips;
    }

    /**
     * Returns whether the current mode matches the argument, not the mode itself.
     */
    public boolean isTuyaMode(boolean tuya) {
        return isTuyaMode == tuya;
    }

    /**
     * Does nothing for the current type. Otherwise the list loads, and roomType changes only when
     * that load succeeds. The welfare listener is replaced for types that neither always reload
     * nor have an optional author.
     */
    public void switchRoomType(int roomType) {
        if (this.roomType == roomType) {
            return;
        }
        loadGiftList(roomType);
        if (!GiftBaseCache.isAlwaysReloadRoom(roomType) && !GiftBaseCache.isAuthorOptionalRoom(roomType)) {
            registerGiftCallBack(true);
        }
    }

    /**
     * Only PK-free room types switch and start the once-created progress timer. pkFreeMode stays
     * set after that.
     */
    public void startPkFreeGift(int roomType) {
        if (GiftBaseCache.isPkFreeRoom(roomType)) {
            pkFreeMode = true;
            switchRoomType(roomType);
            startWaitTimer();
        }
    }

    private void startWaitTimer() {
        if (timer == null) {
            timer = new Timer();
            final NobilityManager manager = NobilityManager.getInstance();
            // Fires on the Timer thread every 1000 ms, starting now. All work is posted to the
            // main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object ignored) {
                    // Each tick lowers the progress of every PK-free gift above -1 by one. For
                    // example, 5 becomes 4 and reaches -1 after six ticks, then stays there.
                    GiftListBean bean = giftPager.getGiftListBean();
                    if (bean != null && (bean.pkFreeGiftModel != null && bean.pkFreeGiftModel.size() > 0)) {
                        for (GiftModel model : bean.pkFreeGiftModel) {
                            if (model != null) {
                                if (model.progress > -1) {
                                    model.progress--;
                                }
                            }
                        }

                        final AuchorBean currentUser = UserUtils.getUserInfo();
                        // 贵族等级不够时禁用发送按钮
                        final boolean needOpenNoble = currentUser != null && selectedGift != null && selectedGift.property != null
                                && selectedGift.isVoucherGift()
                                && manager.getNobleLevel(currentUser.getNobleId()) < manager.getNobleLevel(String.valueOf(selectedGift.property.noble_id));

                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object data) {

                                if (giftPager != null) {
                                    giftPager.refreshPager();
                                }

                                // A selected gift that can be sent now gets the button enabled
                                // unless it needs a higher noble level. A gift that cannot be sent
                                // now leaves the button as it is.
                                if (selectedGift != null) {
                                    if (selectedGift.canSendPKFreeGift()) {
                                        sendButton.setSendEnabled(!needOpenNoble);
                                    }
                                }
                            }
                        });
                    }
                    }
                    });
                }
            };
            // No delay, then a run every 1000 ms until release cancels the timer.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * The voucher icon is always hidden, and the voucher text takes the opposite visibility to the
     * balance. For example, VISIBLE shows the balance and hides the voucher text, while GONE shows
     * only the voucher text.
     */
    void setBalanceVisibility(int visibility) {
        balanceIcon.setVisibility(visibility);
        balanceText.setVisibility(visibility);
        voucherIcon.setVisibility(View.GONE);
        voucherText.setVisibility(visibility != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    void showNobleIndicator() {
        nobleIndicatorHelper.scheduleRefresh(true);
    }

    void hideNobleIndicator() {
        nobleIndicatorHelper.cancelRefresh();
    }

    /**
     * Forgets the room type, cooling times, loaded flag and room author, and clears
     * GiftManagerCache. A later bindRoom then sees a different type and registers again, and
     * showGiftPanel reloads.
     */
    public void clearState() {
        roomType = 0;
        if (coolingEndTimes != null) {
            coolingEndTimes.clear();
        }
        if (giftPager != null) {
            giftPager.setGiftsLoaded(false);
        }
        roomAuthorBean = null;
        GiftManagerCache.getInstance().clearCache();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }

    public P2PVideoGiftView getParentView() {
        return parentView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onCoolComplete(BackpackItem item) {
    }

    @Override
    public void onRedDotChanged(Category category, List<Category> list) {
    }

    public void onPagerStateChanged(boolean vis, boolean isAnim) {
    }
}
