/*
 * Runs the send side of a gift panel. It inflates a send button, two burst (continuous-send)
 * views, a receiver picker and a balance holder, and keeps most session state in one
 * GiftBottomData. Configuration arrives as GiftEvents through onGiftEvent, and the view answers by
 * posting GiftEvents of its own on the same subject, so bindEventSubject must run before receivers
 * are picked or gifts are sent. A send click goes through clickSendGift, which checks the gift,
 * prices it against the temporary balance, builds request parameters in buildSendParams and hands
 * off to the GiftSendManager call that fits the platform. GiftSendManager reports back through
 * sendListener, whose callbacks adjust balances, repeat counts, wait timers and analytics. A
 * CountDownTimer bounds each continuous-send run, and a main-looper WeakHandler drives the click
 * animation, the vote texture and a once-per-second wait countdown.
 */
package com.bralefen.giftnew.manager.bottom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GetLinkMembersListener;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftBurstViewV2;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.detail.subscribe.HuaWeiSubscribeManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.giftnew.GiftReceiverLegacyMapper;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.data.GiftBottomData;
import com.bralefen.giftnew.data.MultipkSelectAuthor;
import com.bralefen.giftnew.data.wrapper.WrapperGiftCustomRepeatData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftQueueTipsData;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager;
import com.bralefen.giftnew.manager.authorlist.GiftAuthorView;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.jiaoyoucard.api.JiaoyouCardServices;
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardBenefit;
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateContext;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.repeatgift.send.ImChatViewSendRePeatGiftManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.GiftPayBeanView;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.VoteTexture;
import com.bralefen.vip.VipMemberManager;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Plays three roles at once: click listener for the landscape burst view, observer of the shared
 * GiftEventSubject, and target of the main-looper WeakHandler, whose message codes are handled in
 * handleMessage.
 */
public class GiftBottomView extends RelativeLayout
        implements View.OnClickListener, GiftEventObserver, WeakHandler.IHandler {
    /**
     * Supplies watch time and request id for send reports; while it is unset, reports go out with
     * watch time 0 and an empty request id.
     */
    private GiftBottomListener bottomListener;
    private GiftAuthorView authorView;
    /**
     * Wraps the balance display and holds two sets of balances: the real ones from the server and
     * temporary ones that sends lower locally, which the pre-send cost checks compare against.
     */
    private GiftPayBeanViewLazyHolder payBeanHolder;
    public GiftSendButton sendButton;
    /**
     * Shown only on the platform that isLandscapePlatform tests for, where it displays the
     * countdown as text; burstViewV2 below takes that role on every other platform.
     */
    public GiftBurstView burstView;
    public GiftBurstViewV2 burstViewV2;
    private VoteTexture voteTexture;
    /**
     * Repeat id of the continuous-send run in progress, copied from burstsBean in buildSendParams,
     * so that the timer's onFinish can finish exactly that run on sendManager.
     */
    private String repeatId;
    /**
     * Last custom-repeat choice passed to clickSendGift (null for a plain click);
     * showResendGiftDialog hands it to the dialog listener so that OK repeats the same send.
     */
    private GiftCustomRepeatBean pendingCustomRepeat;
    /**
     * Name of the gift category picked last, set on UPDATE_SELECT_CATEGORY and written into both
     * send reports; it is null until the first category event.
     */
    private String categoryName;
    /**
     * IM-platform clicks pile up here as one custom repeat whose number and amount grow with each
     * click; flushPendingRepeatBean sends it as a single request and clears it.
     */
    public GiftCustomRepeatBean pendingRepeatBean;
    /**
     * Bound in bindEventSubject. Several listener methods and setReceiverAuthor call postEvent on
     * it without a null check, so picking a receiver before binding throws.
     */
    public GiftEventSubject eventSubject;
    private ImChatViewSendRePeatGiftManager repeatGiftManager;
    private CustomDialogNew resendDialog;
    private ProomGiftViewListener proomViewListener;
    public GiftSendManager sendManager = new GiftSendManager();
    /**
     * Holds most session state: platform, receiver, feed, pay mode, burst bean, wait times and
     * picker data. RESET_GIFT_DATA swaps in a fresh instance, so no other code should keep a
     * reference to the old one.
     */
    private GiftBottomData bottomData = new GiftBottomData();
    /**
     * At most one countdown is kept here; startRepeatCountdown cancels the old timer before it
     * creates a new one, and cancelRepeatTimer sets the field back to null.
     */
    public CountDownTimer repeatTimer = null;
    public Animation scaleAnimation = null;
    /**
     * Runs on the main looper, so every view update posted through it runs on the UI thread.
     * Message 1 plays the burst click animation, 2 starts the vote texture or the funny-repeat
     * click, and 600 ticks the wait countdown.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Listener for the portrait burst view. A click and a long click both send with no custom
     * repeat, which extends or starts a continuous run in buildSendParams.
     */
    private GiftBurstViewV2.Listener burstListener = new GiftBurstViewV2.Listener() {
        @Override
        public void onBurstClick() {
            LogManager.getInstance().logTag("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            boolean landscape = bottomData.landscape;
            clickSendGift(null);
            if (bottomData != null && bottomData.burstsBean != null) {
                // Runs after clickSendGift has updated burstsBean, so the burst view shows the
                // count that includes this click, or the rolled-back count when the click was
                // throttled.
                burstViewV2.setRepeatCount(bottomData.burstsBean.repeatCount);
            }
        }

        @Override
        public void onBurstLongClick() {
            LogManager.getInstance().logTag("giftviewSendclick", "GiftBottomView---点击连发礼物的长按连发按钮(*长按*)-----circle_burst_view");
            boolean landscape = bottomData.landscape;
            // A long click sends exactly like a plain click; the larger step of a long press comes
            // from addRepeatNum, which SET_LONG_CLICK_NUM stores beforehand.
            clickSendGift(null);
        }
    };
    /**
     * Listener for the send button, handling both a custom-repeat pick and the send click itself.
     */
    private GiftSendButton.OnClickListener sendButtonListener = new GiftSendButton.OnClickListener() {
        @Override
        public void onCustomRepeatSelected(GiftCustomRepeatBean giftCustomRepeatBean) {
            // Picking a custom repeat only announces the pairing of that repeat with the selected
            // gift; nothing is sent until onSendClick.
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_CUSTOM_REPEAT_GIFT, "selectCustomRepeat", new WrapperGiftCustomRepeatData(giftCustomRepeatBean, bottomData.selectedGift)));
            }
        }

        @Override
        public void onSendClick(View view, final GiftCustomRepeatBean giftCustomRepeatBean) {
            // In say-hello mode the click is handed back to the panel through CALLBACK_SAY_HELLO
            // with the selected gift, and no gift request is made.
            if (bottomData.sayHello) {
                GiftEventSubject giftEventSubject = eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CALLBACK_SAY_HELLO, "sayhellocallback", bottomData.selectedGift));
                }
                return;
            }
            // A logged-out user never gets a send; the panel is hidden instead, with FALSE as the
            // event data.
            if (!UserUtilsLite.isLogin()) {
                GiftEventSubject giftEventSubject = eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.HIDE_GIFT_VIEW, "dismiss", Boolean.FALSE));
                }
                return;
            }
            boolean landscape = bottomData.landscape;
            GiftBaseCache.isFeedPlatform(bottomData.platform);
            // For sources 234 and 229 the send goes straight out. Every other source first passes
            // through the noble invisibility dialog: ignore sends, OK asks for noble visibility
            // and then sends, and cancel drops the click.
            if (bottomData.source != 234 && bottomData.source != 229) {
                NobleInvisibleHelper.getInstance().showDialog(GiftBottomView.this.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onInvisibleDialogIgnore() {
                        clickSendGift(giftCustomRepeatBean);
                    }

                    @Override
                    public void onInvisibleDialogOK() {
                        GiftEventSubject giftEventSubject = eventSubject;
                        if (giftEventSubject != null) {
                            giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NOTIFY_NOBLE_VISIBLE, "SendGiftClickListener"));
                        }
                        clickSendGift(giftCustomRepeatBean);
                    }

                    @Override
                    public void onInvisibleDialogCancel() {
                    }
                });
            } else {
                clickSendGift(giftCustomRepeatBean);
            }
        }
    };
    /**
     * Receives the outcome of every request made through sendManager and keeps the panel in step
     * with it.
     */
    private GiftSendManager.OnSendListener sendListener = new GiftSendManager.OnSendListener() {
        @Override
        public void onBalanceChanged(final long balance, final long voucherBalance, final long beikeBalance) {
            // Balance callbacks are dropped once the host activity is finishing, so views are not
            // touched after the screen has closed.
            if (isActivityFinishing()) {
                return;
            }
            LivingLog.info("giftsend", "UPDATE_ACCOUNT------initialize");
            LogManagerLite.getInstance().logTag("giftsend", "initialize-----3");
            PaymentMethod.refreshPaymentType();
            // The updates go through the main-looper handler so that the balance views change on
            // the UI thread. Each currency's temporary balance is reset to the server value, which
            // clears any local deductions made by earlier sends.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updatePayBeanTick(voucherBalance);
                    if (payBeanHolder != null) {
                        payBeanHolder.setBalance(balance);
                        payBeanHolder.setTempBalance(balance);
                        payBeanHolder.setVoucherBalance(voucherBalance);
                        payBeanHolder.setTempVoucherBalance(voucherBalance);
                        payBeanHolder.setBeikeBalance(beikeBalance);
                        payBeanHolder.setTempBeikeBalance(beikeBalance);
                    }
                }
            });
        }

        @Override
        public void onSendFailure(int platform, GiftModel giftModel, int errno, String msg, JSONObject jsonObject, int balanceType, int keepNum) {
            new StringBuilder().append("onSendFailure() called with: platform = [").append(platform).append("], , errno = [")
                    .append(errno).append("], msg = [").append(msg).append("], jsonObject = [").append(jsonObject)
                    .append("], balanceType = [").append(balanceType).append("], keepNum = [").append(keepNum).append("]");
            // Once the activity is finishing, nothing happens: no toast, no dialog and no timer.
            if (isActivityFinishing()) {
                return;
            }
            // Turns the send button back on, but only as far as the selected gift can still be
            // sent to a valid receiver.
            if (sendButton != null && bottomData.selectedGift != null) {
                sendButton.setSendEnabled(canSendPkFreeGift());
            }
            // Takes back the failed part of the run, but only when the failed gift is the one in
            // the burst bean. With repeatCount 10 and keepNum 3 the count becomes 7; with keepNum
            // 0 it becomes 9.
            if (TextUtils.equals(giftModel.giftid, bottomData.burstsBean.giftid)) {
                if (keepNum > 0) {
                    bottomData.burstsBean.repeatCount -= keepNum;
                } else {
                    bottomData.burstsBean.repeatCount--;
                }
            }
            // Errors branch four ways: 403 opens the jump URL taken from the response, 2202 shows
            // the dialog for the balanceType, 2215 refreshes the buff, hides the panel and toasts
            // the server message, and any other code toasts a message from
            // GiftConstant.getErrorMessage.
            if (errno != 403) {
                if (errno != 2202) {
                    if (errno != 2215) {
                        String message = GiftConstant.getErrorMessage(errno, msg);
                        ToastUtils.show(BaseApplication.getContext(), message);
                    } else {
                        BuffGiftManager.getInstance().refreshBuff(giftModel);
                        if (bottomData.giftViewShowing) {
                            GiftEventSubject giftEventSubject = eventSubject;
                            if (giftEventSubject != null) {
                                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "onSendFailure"));
                            }
                        }
                        ToastUtils.show(BaseApplication.getContext(), msg);
                    }
                } else {
                    // Balance type 909 is the one this class uses in beike mode, so it gets the
                    // beike toast; 804 shows the no-voucher dialog and every other type shows the
                    // recharge dialog. All three end the funny-repeat run.
                    if (balanceType == 909) {
                        ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                    } else if (balanceType == 804) {
                        GiftSendManager giftSendManager = sendManager;
                        if (giftSendManager != null) {
                            giftSendManager.showNoVoucherDialog(GiftBottomView.this.getContext());
                        }
                    } else {
                        GiftSendManager giftSendManager = sendManager;
                        if (giftSendManager != null) {
                            giftSendManager.showRechargeDialog(GiftBottomView.this.getContext(), R.string.huajiaodou_not_enough, true);
                            LogManager.getInstance().log("gift send http result error = " + errno + " - platform=" + platform);
                        }
                    }
                    reportFunnyRepeatOver("2202");
                }
            } else {
                String jumpUrl = GiftErrorJumpHelperKt.getJumpUrl(jsonObject);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    JumpUtils.H5Inner.url(jumpUrl).open(GiftBottomView.this.getContext());
                }
            }
            // After any failure the burst views are hidden and the count reset, and the server's
            // wait times are read. A one-shot gift, one that cannot repeat, then starts the wait
            // countdown that disables the button.
            resetBurstViews();
            parseWaitTimes(giftModel, jsonObject);
            if (giftModel.isGift() && !giftModel.isSupportRepeatSendGift()) {
                startWaitTimer();
            }
        }

        @Override
        public void onSendSuccess(int platform, ChatGift chatGift, GiftModel giftModel, long balance, JSONObject jsonObject, int payType, JSONObject extraObject, int amount) {
            // Stops when the activity is finishing; otherwise shouldBlockSend has already
            // re-enabled the button when the sent gift is still the one selected.
            if (shouldBlockSend(giftModel)) {
                return;
            }
            // The real balances are refreshed first; the branches below then lower only the
            // temporary balance for the currency that paid, so the next pre-send check sees it
            // straight away.
            refreshPayBean();
            long watchTime = 0L;
            if (payType == 909) {
                if (payBeanHolder != null) {
                    payBeanHolder.setTempBeikeBalance(balance);
                }
                performGiftAnim(platform, chatGift, giftModel, jsonObject, extraObject);
            } else if (payType == 804) {
                // With pay type 804, a remaining balance of zero or less turns off the burst view
                // and ends the run at once, so no further clicks join it.
                if (balance <= 0L) {
                    GiftBurstViewV2 giftBurstViewV2 = burstViewV2;
                    if (giftBurstViewV2 != null) {
                        giftBurstViewV2.setBurstEnabled(false);
                    }
                    cancelRepeatTimer();
                }
                if (payBeanHolder != null) {
                    payBeanHolder.setTempVoucherBalance(balance);
                }
                performGiftAnim(platform, chatGift, giftModel, jsonObject, extraObject);
            } else {
                if (giftModel.isGift()) {
                    if (payBeanHolder != null) {
                        payBeanHolder.setTempBalance(balance);
                    }
                } else if (giftModel.isWelfare()) {
                    // Welfare gifts lower their local free count by one. Paid gifts of other pay
                    // types instead set the coin temp balance to the returned balance.
                    giftModel.property.free_num -= 1L;
                }
                performGiftAnim(platform, chatGift, giftModel, jsonObject, extraObject);
            }
            // Gift schemes open only outside platform 4, when the platform does not disable
            // schemes, for property business_id 6 with a non-empty scheme, and while no in-app H5
            // page is already showing.
            if (platform != 4 && giftModel != null && giftModel.property != null && !GiftBaseCache.isSchemeDisabled(platform)) {
                GiftPropertyModel property = giftModel.property;
                if (property.business_id == 6 && !TextUtils.isEmpty(property.scheme) && !ActivityH5Inner.isShowing) {
                    handleGiftScheme(chatGift, giftModel, jsonObject);
                }
            }
            // Posted after every successful send, whatever the pay type, with the gift and the
            // extra object wrapped together.
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_UPDATE_EXP, "onSendSuccess", new WrapperSendGiftData(giftModel, extraObject)));
            }
            // Send reporting sits in a try block, and any exception it throws, from a null
            // extraObject for example, is swallowed so that it cannot disturb the send flow.
            try {
                if (bottomData.commonEventData != null) {
                    LiveRoomCommonEventData eventData = bottomData.commonEventData.copy(null);
                    AuchorBean receiver = chatGift.mReceiver;
                    String requestId = "";
                    String receiverUids;
                    // Receiver ids come from receverUids, then the receiver's uid, then an empty
                    // string, so the report always has a non-null value.
                    if (receiver != null) {
                        receiverUids = receiver.receverUids;
                        if (receiverUids == null) {
                            if (receiver.getUid() != null) {
                                receiverUids = chatGift.mReceiver.getUid();
                            } else {
                                receiverUids = "";
                            }
                        }
                    } else {
                        receiverUids = "";
                    }
                    String sentRepeatId = extraObject.optString("repeatId");
                    boolean hasCustomRepeat = extraObject.has("customRepeat");
                    // Reports only sends without a repeatId, or repeat sends that carry a
                    // customRepeat; plain continuous-run clicks are not reported here, and
                    // reportRepeatGiftEnd reports the data carried by REPEAT_END_REPORT_EVENT.
                    if (TextUtils.isEmpty(sentRepeatId) || !TextUtils.isEmpty(sentRepeatId) && hasCustomRepeat) {
                        float totalAmount = amount;
                        JSONObject customRepeat = extraObject.optJSONObject("customRepeat");
                        int reportPayType = 1;
                        // The reported count is customRepeat.number, or 1 when the object or the
                        // key is missing, while the amount is the one the callback passed in.
                        int number = customRepeat != null ? customRepeat.optInt("number", 1) : 1;
                        // Pay types are mapped for reporting: 517 becomes 1, 804 becomes 2, 909
                        // becomes 64, and any other value is reported unchanged.
                        // reportRepeatGiftEnd uses the same mapping.
                        if (payType != 517) {
                            reportPayType = payType == 804 ? 2 : payType == 909 ? 64 : payType;
                        }
                        if (bottomListener != null) {
                            watchTime = bottomListener.getWatchTime();
                            requestId = bottomListener.getRequestId();
                        }
                        LogManager.getInstance().logTag(GiftManagerCache.TAG, "send gift:" + eventData + "," + categoryName + "," + requestId);
                        FinderEventsManager.reportSendGift(eventData, giftModel.giftid, number, totalAmount, categoryName, platform, receiverUids, reportPayType, watchTime, requestId);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onSendVideoSuccess(int platform, GiftModel giftModel, long balance, JSONObject jsonObject, String str, BaseFocusFeed baseFocusFeed) {
            if (isActivityFinishing()) {
                return;
            }
            GiftSendButton giftSendButton = sendButton;
            if (giftSendButton != null) {
                giftSendButton.setSendEnabled(true);
            }
            if (giftModel.isGift()) {
                if (payBeanHolder != null) {
                    payBeanHolder.setTempBalance(balance);
                }
            } else if (giftModel.isWelfare()) {
                giftModel.property.free_num -= 1L;
            }
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SEND_GIFT_SUCCESS, "onSendVideoSuccess"));
            }
        }

        @Override
        public Context getContext() {
            return GiftBottomView.this.getContext();
        }
    };
    /**
     * Counts clicks that joined the current run; it goes back to 0 whenever a new run starts. The
     * too-fast toast shows when index % 20 == 1, that is on the 1st, 21st and 41st joined click.
     */
    private int repeatSendIndex = 0;
    GiftPayBeanView.Listener payBeanListener = new GiftPayBeanView.Listener() {
        @Override
        public void onNobleChangeClick() {
            if (payBeanHolder != null) {
                payBeanHolder.onNobleChangeClick(bottomData.getReceiverUids(), bottomData.feedId);
            }
            if (GiftViewPlatFromState.platform == 4) {
                return;
            }
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---mGiftPayBeanViewListener--onNoblechangeImageviewClick--关闭礼物面板"));
            }
        }

        @Override
        public void onPayTypeChanged(boolean beikeMode) {
            // The flag is read by every send path: while it is true the pay type is 909, and
            // otherwise the current PaymentMethod is used.
            bottomData.beikeMode = beikeMode;
            GiftSendButton giftSendButton = sendButton;
            if (giftSendButton != null) {
                giftSendButton.setBeikeMode(beikeMode);
            }
        }

        @Override
        public void onBeiKeActivityIconClick() {
            if (payBeanHolder != null) {
                payBeanHolder.onBeiKeActivityClick(bottomData.getReceiverUids(), bottomData.feedId);
            }
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---mGiftPayBeanViewListener--onBeiKeActivityIconClick--关闭礼物面板"));
            }
        }

        @Override
        public void onPaymentClick() {
            GiftBaseCache.isFeedPlatform(bottomData.platform);
            if (getViewContext() instanceof Activity) {
                PaymentDialogActivity.start(getViewContext());
            }
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE, "GiftBottomView---mGiftPayBeanViewListener-"));
            }
            EventBusManager.getInstance().getBus().post("payment_btn_click");
        }

        @Override
        public void onToLogin() {
            if (getViewContext() instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getViewContext());
            }
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---mGiftPayBeanViewListener--onGiftPayBeanViewToLogin--通知关闭礼物面板"));
            }
        }

        @Override
        public boolean isLandscapeEntryVisible(@NotNull GiftPayBeanView giftPayBeanView) {
            if (bottomData.selectedGift == null) {
                return true;
            }
            if (DisplayUtils.isLandscape()) {
                return !bottomData.selectedGift.isSupportRepeatSendGift();
            }
            return true;
        }

        @Override
        public boolean isPortraitEntryVisible(@NotNull GiftPayBeanView giftPayBeanView) {
            if (DisplayUtils.isLandscape()) {
                return false;
            }
            if (bottomData.selectedGift == null) {
                return true;
            }
            return !bottomData.selectedGift.isSupportRepeatSendGift();
        }
    };
    /**
     * Implements none of the balance callbacks; it is still registered on sendManager in
     * initViews.
     */
    private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
    };
    /**
     * Listener for the party-room receiver picker. onAuthorClicked, onAuthorLongClicked and
     * onAuthorSelectionChanged post on eventSubject with no null check.
     */
    private ProomGiftAuthorListener proomAuthorListener = new ProomGiftAuthorListener() {
        @Override
        public void onAuthorClicked(AuchorBean auchorBean) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "proomGiftAuthorListener", auchorBean));
        }

        @Override
        public void onAuthorLongClicked(AuchorBean auchorBean) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "proomGiftAuthorListener", auchorBean));
            if (auchorBean != null) {
                // Besides asking the panel to follow the user, a long press tries to subscribe to
                // that user's push, using their uid and medium avatar.
                HuaWeiSubscribeManager.Companion.getInstance().trySubscribePush(GiftBottomView.this.getContext(), auchorBean.uid, auchorBean.tryGetAvatarM(), false);
            }
        }

        @Override
        public void onAuthorSelected(AuchorBean auchorBean, ProomGiftAuthorSelectData proomGiftAuthorSelectData) {
            // setReceiverAuthor goes first so that bottomData.receiver is already set when the
            // events below and applySelectedUser read it.
            setReceiverAuthor(auchorBean);
            bottomData.proomSelectData = proomGiftAuthorSelectData;
            GiftModel giftModel = bottomData.selectedGift;
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", proomGiftAuthorSelectData));
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "proomGiftAuthorListener", auchorBean));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR, "proomGiftAuthorListener", auchorBean));
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "proomGiftAuthorListener", Boolean.TRUE));
                }
            }
            // resetSendButton ends any running repeat and disables the button; applySelectedUser
            // then rebuilds the burst bean for the new receiver and turns the button back on when
            // the gift passes its checks.
            resetSendButton();
            if (giftModel != null) {
                applySelectedUser(false, 1, giftModel, auchorBean, bottomData.supportVirtualGift, bottomData.support3dGift);
            }
        }

        @Override
        public void onAuthorDeselected(AuchorBean auchorBean, ProomGiftAuthorSelectData proomGiftAuthorSelectData, boolean keepSelection) {
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "proomGiftAuthorListener", auchorBean));
            }
            // With keepSelection true only the clear event goes out, and the receiver, select data
            // and send button stay as they are.
            if (keepSelection) {
                return;
            }
            setReceiverAuthor(null);
            bottomData.proomSelectData = null;
            GiftModel giftModel = bottomData.selectedGift;
            GiftEventSubject giftEventSubject1 = eventSubject;
            if (giftEventSubject1 != null) {
                giftEventSubject1.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", null));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "proomGiftAuthorListener", Boolean.FALSE));
                }
            }
            resetSendButton();
            // With no receiver left, the selected gift is announced again so that listeners
            // recompute from an empty selection.
            refreshSelectedGiftEvent();
        }

        @Override
        public void onAuthorSelectionChanged(AuchorBean auchorBean, ProomGiftAuthorSelectData proomGiftAuthorSelectData) {
            bottomData.proomSelectData = proomGiftAuthorSelectData;
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_UPDATE_SELECT_USER, "proomGiftAuthorListener", proomGiftAuthorSelectData));
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "proomGiftAuthorListener"));
            }
            // When everyone is selected, the gift's quanmaiSize is set to the selected count, for
            // example 6 for six seats; otherwise the receiver is cleared and both gift copies go
            // back to a size of 1.
            if (proomGiftAuthorSelectData.isSelectAll()) {
                GiftEventSubject giftEventSubject1 = eventSubject;
                if (giftEventSubject1 != null) {
                    giftEventSubject1.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_ALL, "proomGiftAuthorListener", Boolean.TRUE));
                }
                setReceiverAuthor(auchorBean);
                if (bottomData.selectedGift != null) {
                    applySelectedUser(true, proomGiftAuthorSelectData.getSelectCount(), bottomData.selectedGift, auchorBean, bottomData.supportVirtualGift, bottomData.support3dGift);
                }
            } else {
                setReceiverAuthor(null);
                GiftEventSubject giftEventSubject1 = eventSubject;
                if (giftEventSubject1 != null) {
                    giftEventSubject1.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_ALL, "proomGiftAuthorListener", Boolean.FALSE));
                }
                if (bottomData.selectedGift != null) {
                    if (bottomData.burstsBean.giftBean != null) {
                        bottomData.burstsBean.giftBean.quanmaiSize = 1;
                    }
                    bottomData.selectedGift.quanmaiSize = 1;
                }
                resetSendButton();
                refreshSelectedGiftEvent();
            }
        }
    };
    /**
     * Listener for the PK receiver picker; every event is posted on eventSubject without a null
     * check.
     */
    private PKGiftAuthorListener pkAuthorListener = new PKGiftAuthorListener() {
        @Override
        public void onPkAuthorSelected(AuchorBean auchorBean, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
            // Created on first use, so getPkInfo and the send paths see the latest pkinfo even if
            // no SET_PK_DATA came first.
            if (bottomData.pkSelectData == null) {
                bottomData.pkSelectData = new PkGiftAuthorSelectData();
            }
            bottomData.pkSelectData.pkinfo = pkinfoBean;
            AuchorBean pkAuthor;
            // A null pkinfo leaves bottomData.receiver as it was and sends UPDATE_VIRTUAL_AUTHOR
            // with a null author.
            if (pkinfoBean != null) {
                pkAuthor = pkinfoBean.getAuchorBean();
                setReceiverAuthor(pkAuthor);
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PK_UPDATE_SELECT_USER, "pkGiftAuthorListener", pkinfoBean));
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.PK_SELECT_USER, "pkGiftAuthorListener", pkinfoBean));
            } else {
                pkAuthor = null;
            }
            GiftModel giftModel = bottomData.selectedGift;
            if (giftModel != null && giftModel.isVirtualGift()) {
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR, "pkGiftAuthorListener", pkAuthor));
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "pkGiftAuthorListener", Boolean.TRUE));
            }
            resetSendButton();
            if (giftModel != null) {
                // applySelectedUser receives the listener's auchorBean argument, not pkAuthor;
                // there that argument only decides whether the send button is enabled at the end.
                applySelectedUser(false, 1, bottomData.selectedGift, auchorBean, bottomData.supportVirtualGift, bottomData.support3dGift);
            }
        }
    };
    /**
     * Listener for the multi-PK receiver picker; most paths post on eventSubject without a null
     * check.
     */
    private MultipkGiftAuthorListener multipkAuthorListener = new MultipkGiftAuthorListener() {
        @Override
        public void onAuthorClicked(AuchorBean auchorBean) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "multipkGiftAuthorListener", new MultipkSelectAuthor(false, auchorBean)));
        }

        @Override
        public void onAuthorLongClicked(AuchorBean auchorBean) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "multipkGiftAuthorListener", auchorBean));
            if (auchorBean != null) {
                HuaWeiSubscribeManager.Companion.getInstance().trySubscribePush(GiftBottomView.this.getContext(), auchorBean.uid, auchorBean.tryGetAvatarM(), false);
            }
        }

        @Override
        public void onAuthorSelected(AuchorBean auchorBean, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
            setReceiverAuthor(auchorBean);
            bottomData.multipkSelectData = multipkGiftAuthorSelectData;
            GiftModel giftModel = bottomData.selectedGift;
            GiftEventSubject giftEventSubject = eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "multipkGiftAuthorListener", new MultipkSelectAuthor(false, auchorBean)));
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER, "multipkGiftAuthorListener", multipkGiftAuthorSelectData));
                if (giftModel != null && giftModel.isVirtualGift()) {
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_VIRTUAL_AUTHOR, "multipkGiftAuthorListener", auchorBean));
                    // For virtual gifts the virtual position moves only while at least one author
                    // is selected; with an empty or null selection it moves back.
                    if (multipkGiftAuthorSelectData != null && multipkGiftAuthorSelectData.hasSelected()) {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "multipkGiftAuthorListener", Boolean.TRUE));
                    } else {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "multipkGiftAuthorListener", Boolean.FALSE));
                    }
                }
            }
            resetSendButton();
            // Checks run only when something is selected. With nothing selected the button stays
            // disabled from resetSendButton.
            if (giftModel != null && multipkGiftAuthorSelectData != null && multipkGiftAuthorSelectData.hasSelected()) {
                applySelectedUser(false, 1, bottomData.selectedGift, auchorBean, bottomData.supportVirtualGift, bottomData.support3dGift);
            }
        }

        @Override
        public void onAuthorDeselected(AuchorBean auchorBean, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
            bottomData.multipkSelectData = multipkGiftAuthorSelectData;
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER, "multipkGiftAuthorListener", multipkGiftAuthorSelectData));
            // Same select-all rule as the party-room picker: the selected count becomes
            // quanmaiSize, and otherwise the receiver is cleared and the size goes back to 1.
            if (multipkGiftAuthorSelectData.isSelectAll()) {
                GiftEventSubject giftEventSubject = eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_ALL, "multipkGiftAuthorListener", Boolean.TRUE));
                }
                setReceiverAuthor(auchorBean);
                if (bottomData.selectedGift != null) {
                    applySelectedUser(true, multipkGiftAuthorSelectData.getSelectCount(), bottomData.selectedGift, auchorBean, bottomData.supportVirtualGift, bottomData.support3dGift);
                }
            } else {
                setReceiverAuthor(null);
                GiftEventSubject giftEventSubject = eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_ALL, "multipkGiftAuthorListener", Boolean.FALSE));
                }
                if (bottomData.selectedGift != null) {
                    if (bottomData.burstsBean.giftBean != null) {
                        bottomData.burstsBean.giftBean.quanmaiSize = 1;
                    }
                    bottomData.selectedGift.quanmaiSize = 1;
                }
                resetSendButton();
                refreshSelectedGiftEvent();
            }
        }

        @Override
        public void onAuthorSelectionChanged(AuchorBean auchorBean, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
            // A selection change is treated as a full clear: receiver and select data are dropped
            // and the send button is reset.
            onMultipkAuthorCleared(auchorBean, multipkGiftAuthorSelectData);
        }
    };

    public GiftBottomView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Views and listeners are wired in the constructor, so the child views exist before
     * bindEventSubject hands them the subject.
     */
    public GiftBottomView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews(context);
    }

    /**
     * Does nothing for start == false, which is how callers choose a send with no visible
     * countdown. For true, it replaces any running timer with a new one that lasts the repeat
     * interval and ticks every 100 ms.
     */
    private void startRepeatCountdown(boolean start) {
        if (start) {
            CountDownTimer countDownTimer = this.repeatTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.repeatTimer = new CountDownTimer(getRepeatIntervalMs(), 100L) {
                @Override
                public void onFinish() {
                    // repeatFinishMap makes sure finishRepeat runs once per repeat id, even when
                    // onFinish is reached twice, from cancelRepeatTimer and from the timer itself.
                    if (sendManager != null && !TextUtils.isEmpty(repeatId)) {
                        LogManager.getInstance().logTag("SendRepeatGiftMessage", "handleRepeatSendRequestResult onFinish end");
                        if (!sendManager.repeatFinishMap.containsKey(repeatId)) {
                            sendManager.repeatFinishMap.put(repeatId, Boolean.TRUE);
                            sendManager.finishRepeat(repeatId);
                        }
                    }
                    // 8 is View.GONE and 0 is View.VISIBLE: the burst views hide and the plain
                    // send button returns.
                    burstView.setVisibility(8);
                    burstViewV2.setVisibility(8);
                    sendButton.setVisibility(0);
                    // timerCanceled is set by cancelRepeatTimer just before it calls onFinish and
                    // is consumed here, so a cancelled run does not start the wait countdown; a
                    // run that times out normally starts it only if no countdown is already going.
                    if (bottomData.timerCanceled) {
                        bottomData.timerCanceled = false;
                    } else if (bottomData.waitTime > 0 && bottomData.waitRemaining == 0) {
                        bottomData.waitRemaining = bottomData.waitTime;
                        if (bottomData.waitTime > 0 && handler != null) {
                            handler.removeMessages(600);
                            handler.sendEmptyMessage(600);
                        }
                    }
                    // A finished run drops its count and sets hadFinish, so the next click in
                    // buildSendParams starts a new run with a new repeat id, even if it falls
                    // inside the interval.
                    if (bottomData.burstsBean.giftBean != null && bottomData.burstsBean.repeatCount >= 1) {
                        bottomData.burstsBean.repeatCount = 0;
                        burstViewV2.resetRepeat();
                        bottomData.burstsBean.hadFinish = true;
                    }
                    // Any IM clicks still waiting go out as one custom repeat once the run ends,
                    // and a funny-repeat gift is told its run is over.
                    flushPendingRepeatBean();
                    reportFunnyRepeatOver("onFinish");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Landscape shows tenths of a second as text: 3450 ms left shows "34".
                    // Portrait passes the raw milliseconds to burstViewV2.
                    if (isLandscapePlatform()) {
                        burstView.setVisibility(0);
                        burstView.setCountdownText("" + millisUntilFinished / 100L);
                    } else {
                        burstViewV2.setCountdown(Long.valueOf(millisUntilFinished).intValue());
                    }
                }
            };
            // The countdown is drawn at full length before the first tick. Portrait also queues
            // message 2 (vote texture) and then message 1 (click animation).
            if (isLandscapePlatform()) {
                burstView.setVisibility(0);
                burstView.setCountdownText("" + getRepeatIntervalMs() / 100);
            } else {
                burstViewV2.setVisibility(0);
                burstViewV2.setCountdown(getRepeatIntervalMs());
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(1);
            }
            // 4 is View.INVISIBLE, so the button keeps its space in the layout while the burst
            // view sits over it.
            sendButton.setVisibility(4);
            this.repeatTimer.start();
        }
    }

    /**
     * Cuts a run off without finishing it on the server: both burst views hide, the count drops to
     * 0 and the send button returns. The timer, if any, keeps running.
     */
    private void resetBurstViews() {
        burstView.setVisibility(8);
        burstViewV2.setVisibility(8);
        bottomData.burstsBean.repeatCount = 0;
        burstViewV2.resetRepeat();
        sendButton.setVisibility(0);
    }

    /**
     * Prices number units of the burst gift. Without an active first-send discount it is amount ×
     * number, with negative numbers counted as 0: amount 10 and number 3 give 30. With a discount
     * it uses the discount manager's total. No burst gift gives 0.
     */
    private long computeTempPay(long number) {
        GiftBottomData giftBottomData = this.bottomData;
        GiftBurstsBean giftBurstsBean;
        GiftModel giftModel;
        if (giftBottomData != null && (giftBurstsBean = giftBottomData.burstsBean) != null) {
            giftModel = giftBurstsBean.giftBean;
        } else {
            giftModel = null;
        }
        if (giftModel == null) {
            return 0L;
        }
        FirstSendGiftDiscountManager discountManager = FirstSendGiftDiscountManager.INSTANCE;
        if (discountManager.getActiveItem(giftModel.giftid) == null) {
            return giftModel.amount * Math.max(number, 0L);
        }
        return discountManager.getTotalAmount(giftModel, number);
    }

    /**
     * Calls onFinish synchronously before cancelling, so the run is finished on the server, the
     * views are reset and pending IM clicks are flushed; timerCanceled keeps that forced finish
     * from starting the wait countdown.
     */
    private void cancelRepeatTimer() {
        CountDownTimer countDownTimer = this.repeatTimer;
        if (countDownTimer != null) {
            bottomData.timerCanceled = true;
            countDownTimer.onFinish();
            this.repeatTimer.cancel();
            this.repeatTimer = null;
        }
    }

    /**
     * True only with a selected gift, a valid receiver and the gift's own PK-free allowance, so
     * the button state depends on all three.
     */
    private boolean canSendPkFreeGift() {
        return bottomData.selectedGift != null && !hasNoValidReceiver() && bottomData.selectedGift.canSendPKFreeGift();
    }

    private void reportFunnyRepeatOver(String from) {
        GiftModel giftModel = bottomData.selectedGift;
        // The funny-repeat end event goes out only in portrait and only for a funny-repeat gift.
        if (giftModel != null && giftModel.isFunnyRepeatGift() && !bottomData.landscape) {
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.FUNNY_REPEAT_OVER, from));
        }
    }

    // Returns true when the host activity is gone; otherwise refreshes the send button for the sent gift.
    private boolean shouldBlockSend(GiftModel giftModel) {
        if (isActivityFinishing()) {
            return true;
        }
        if (sendButton != null) {
            GiftModel selectedGift = bottomData.selectedGift;
            if (selectedGift != null && TextUtils.equals(giftModel.giftid, selectedGift.giftid)) {
                sendButton.setSendEnabled(canSendPkFreeGift());
            }
        }
        return false;
    }

    /**
     * Returns the request parameters, or null to veto the send when a funny-repeat gift lacks
     * balance or the click came faster than repeatWaitTime. Gifts that cannot repeat get only the
     * room, virtual-image and business-level keys.
     */
    private JSONObject buildSendParams(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                // A fixed custom repeat above 1 is always its own run: count 1, a new repeat id,
                // and no visible countdown, since startRepeatCountdown(false) does nothing.
                if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 1L) {
                    LogManager.getInstance().logTag("giftviewSendclick", "发送固定连发礼物-----repeatBean.number=" + giftCustomRepeatBean.number);
                    GiftBottomData giftBottomData = this.bottomData;
                    GiftBurstsBean giftBurstsBean = giftBottomData.burstsBean;
                    giftBurstsBean.repeatCount = 1;
                    giftBurstsBean.repeatId = generateRepeatId(giftBottomData.getReceiverUids(), this.bottomData.feedId);
                    repeatSendIndex = 0;
                    jsonObject.put("repeatId", this.bottomData.burstsBean.repeatId);
                    jsonObject.put("repeatNum", this.bottomData.burstsBean.repeatCount);
                    jsonObject.put("customRepeat", buildCustomRepeatJson(giftCustomRepeatBean));
                    startRepeatCountdown(false);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    GiftBurstsBean giftBurstsBean = this.bottomData.burstsBean;
                    long interval = currentTimeMillis - giftBurstsBean.lastSendTime;
                    // addRepeatNum carries a long press's step from SET_LONG_CLICK_NUM; a value of
                    // 0 or less counts as a single click.
                    int addRepeatNum = giftBurstsBean.addRepeatNum;
                    if (addRepeatNum <= 0) {
                        addRepeatNum = 1;
                    }
                    GiftBurstsBean giftBurstsBean2;
                    // A click joins the current run when it comes within the repeat interval, the
                    // gift is not PK-free and the run has not finished. With the 5000 ms interval,
                    // a click 3000 ms after the last one and a step of 1 takes repeatCount from 1
                    // to 2; a click after 6000 ms starts a new run at 1.
                    if (interval <= getRepeatIntervalMs() && !this.bottomData.burstsBean.giftBean.isPKFreeGift() && !(giftBurstsBean2 = this.bottomData.burstsBean).hadFinish) {
                        giftBurstsBean2.repeatCount += addRepeatNum;
                        repeatSendIndex++;
                    } else {
                        GiftBottomData giftBottomData = this.bottomData;
                        GiftBurstsBean giftBurstsBean3 = giftBottomData.burstsBean;
                        giftBurstsBean3.repeatCount = addRepeatNum;
                        giftBurstsBean3.hadFinish = false;
                        giftBurstsBean3.repeatId = generateRepeatId(giftBottomData.getReceiverUids(), this.bottomData.feedId);
                        repeatSendIndex = 0;
                    }
                    LogManager.getInstance().logTag("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + this.bottomData.burstsBean.repeatCount);
                    // Stored on the view so that the timer's onFinish can finish this very run.
                    this.repeatId = this.bottomData.burstsBean.repeatId;
                    jsonObject.put("repeatId", this.repeatId);
                    jsonObject.put("repeatNum", this.bottomData.burstsBean.repeatCount);
                    // keepRepeat.number is the step this click added, as opposed to repeatNum,
                    // which is the run's running total.
                    JSONObject keepRepeat = new JSONObject();
                    keepRepeat.put("number", addRepeatNum);
                    jsonObject.put("keepRepeat", keepRepeat);
                    // Funny-repeat gifts are priced per click here, because clickSendGift skips
                    // its own balance check for them.
                    if (this.bottomData.burstsBean.giftBean.isFunnyRepeatGift() && !checkFunnyGiftBalance(this.bottomData.burstsBean.repeatCount, addRepeatNum)) {
                        reportFunnyRepeatOver("checkRepeatGift");
                        return null;
                    }
                    int payType = this.bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                    // The countdown restarts only when the step fits the maximum repeat count for
                    // the pay type: with a maximum of 5 a step of 10 gets no countdown. PK-free
                    // gifts and feed platforms never show one.
                    if (!this.bottomData.burstsBean.giftBean.isPKFreeGift() && !GiftBaseCache.isFeedPlatform(this.bottomData.platform)) {
                        if (this.bottomData.getMaxRepeatCount(payType) < addRepeatNum) {
                            startRepeatCountdown(false);
                        } else {
                            startRepeatCountdown(true);
                        }
                    } else {
                        startRepeatCountdown(false);
                    }
                    GiftBottomData giftBottomData = this.bottomData;
                    GiftBurstsBean giftBurstsBean3 = giftBottomData.burstsBean;
                    // The long-press step is used up here, so the next plain click adds 1 again.
                    giftBurstsBean3.addRepeatNum = 0;
                    // Throttle. repeatWaitTime is in seconds: with 0.5, a click 300 ms after the
                    // last accepted one is vetoed. The count goes down by 1 but not below 1 (4
                    // becomes 3), lastSendTime stays where it was, and the countdown restarted
                    // above keeps running.
                    if (interval < (long) (giftBottomData.repeatWaitTime * 1000.0F)) {
                        LogManager.getInstance().logTag("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                        if (repeatSendIndex % 20 == 1) {
                            ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.send_too_fast_tips));
                        }
                        GiftBurstsBean giftBurstsBean4 = this.bottomData.burstsBean;
                        int repeatCount = giftBurstsBean4.repeatCount;
                        if (repeatCount > 1) {
                            giftBurstsBean4.repeatCount = repeatCount - 1;
                        }
                        return null;
                    }
                    // lastSendTime moves only for accepted clicks, so throttled clicks do not push
                    // the window forward.
                    giftBurstsBean3.lastSendTime = System.currentTimeMillis();
                }
            }
            // These keys go on every request: the party-room id when one is set, the virtual image
            // for virtual gifts, and the three business levels.
            if (!TextUtils.isEmpty(this.bottomData.proomId)) {
                jsonObject.put("proomid", this.bottomData.proomId);
            }
            GiftModel giftModel = this.bottomData.selectedGift;
            if (giftModel != null && giftModel.isVirtualGift() && !TextUtils.isEmpty(this.bottomData.virtualImage)) {
                jsonObject.put("virtualimage", this.bottomData.virtualImage);
            }
            jsonObject.put("business_level_1", ProomStateGetter.businessLevel1);
            jsonObject.put("business_level_2", ProomStateGetter.businessLevel2);
            jsonObject.put("business_level_3", ProomStateGetter.businessLevel3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void updatePayType(int categoryType) {
        GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
        if (holder != null) {
            // Category type 2 switches the holder to its beike category; any other type switches
            // it back.
            holder.setBeikeCategory(categoryType == 2);
        }
    }

    /**
     * Starts a fresh run sized by the custom repeat: number 8 gives repeatCount 8, a new repeat
     * id, custom=1, and no countdown. If the gift cannot repeat or the bean is null, an empty
     * object is returned.
     */
    private JSONObject buildCustomRepeatParams(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.bottomData.burstsBean.giftBean.isSupportRepeatSendGift() && giftCustomRepeatBean != null) {
                GiftBottomData giftBottomData = this.bottomData;
                GiftBurstsBean giftBurstsBean = giftBottomData.burstsBean;
                giftBurstsBean.repeatCount = (int) giftCustomRepeatBean.number;
                giftBurstsBean.repeatId = generateRepeatId(giftBottomData.getReceiverUids(), this.bottomData.feedId);
                repeatSendIndex = 0;
                jsonObject.put("repeatId", this.bottomData.burstsBean.repeatId);
                jsonObject.put("repeatNum", this.bottomData.burstsBean.repeatCount);
                jsonObject.put("custom", 1);
                jsonObject.put("customRepeat", buildCustomRepeatJson(giftCustomRepeatBean));
                startRepeatCountdown(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void refreshSelectedGiftEvent() {
        // Announces the selection again: the custom repeat paired with the gift when the button
        // has one, otherwise the plain gift. Nothing is posted without a selected gift.
        GiftCustomRepeatBean customRepeat = sendButton.getSelectedCustomRepeat();
        GiftModel giftModel = bottomData.selectedGift;
        if (giftModel != null) {
            GiftEventSubject giftEventSubject = this.eventSubject;
            if (giftEventSubject != null) {
                if (customRepeat != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_CUSTOM_REPEAT_GIFT, "updateQuanMaiExp", new WrapperGiftCustomRepeatData(customRepeat, giftModel)));
                } else {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT, "updateQuanMaiExp", giftModel));
                }
            }
        }
    }

    /**
     * With an active first-send discount, the amount is replaced on a fresh bean built with
     * cloneOwner, so the caller's bean keeps its own amount; otherwise the bean serialises itself.
     */
    private JSONObject buildCustomRepeatJson(GiftCustomRepeatBean giftCustomRepeatBean) throws Exception {
        GiftModel giftModel = null;
        if (giftCustomRepeatBean == null) {
            return null;
        }
        GiftBottomData giftBottomData = this.bottomData;
        if (giftBottomData != null) {
            GiftBurstsBean giftBurstsBean = giftBottomData.burstsBean;
            if (giftBurstsBean != null) {
                giftModel = giftBurstsBean.giftBean;
            }
        }
        if (giftModel != null) {
            FirstSendGiftDiscountManager discountManager = FirstSendGiftDiscountManager.INSTANCE;
            if (discountManager.getActiveItem(giftModel.giftid) != null) {
                GiftCustomRepeatBean discounted = new GiftCustomRepeatBean();
                discounted.cloneOwner(giftCustomRepeatBean);
                discounted.amount = discountManager.getTotalAmount(giftModel, giftCustomRepeatBean.number);
                return discounted.toJsonObject();
            }
        }
        return giftCustomRepeatBean.toJsonObject();
    }

    /**
     * Binds a gift to the burst bean and starts from nothing. The running timer is finished first,
     * quanmaiSize is set from the receiver count, and a zero lastSendTime makes the next click
     * fall outside the repeat window.
     */
    private void prepareBurstBean(GiftModel giftModel) {
        cancelRepeatTimer();
        GiftBurstsBean giftBurstsBean = this.bottomData.burstsBean;
        giftBurstsBean.giftid = giftModel.giftid;
        giftBurstsBean.giftBean = giftModel;
        giftModel.quanmaiSize = getReceiverCount();
        GiftBottomData giftBottomData = this.bottomData;
        giftBottomData.burstsBean.repeatId = generateRepeatId(giftBottomData.getReceiverUids(), this.bottomData.feedId);
        GiftBurstsBean giftBurstsBean2 = this.bottomData.burstsBean;
        giftBurstsBean2.repeatCount = 0;
        giftBurstsBean2.lastSendTime = 0L;
    }

    /**
     * Builds "@" + uid + receiver uids + feed id + current millis + four random digits, for
     * example a suffix of "0729". Callers pass the receiver uids as platformKey.
     */
    private String generateRepeatId(String platformKey, String feedId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append((int) (Math.random() * 10.0));
        }
        return "@" + UserUtilsLite.getUid() + platformKey + feedId + System.currentTimeMillis() + sb.toString();
    }

    private Context getViewContext() {
        return getContext();
    }

    /**
     * Cost is the funny price at the current count × the step × the receivers (at least 1): price
     * 20, step 2 and 3 receivers give 120. It compares that with the temporary balance for the pay
     * mode, and the check passes when sendManager is null in the voucher or coin branch.
     */
    private boolean checkFunnyGiftBalance(int repeatCount, int addRepeatNum) {
        int receiverCount = getReceiverCount();
        boolean enough = true;
        if (receiverCount <= 0) {
            receiverCount = 1;
        }
        GiftModel giftModel = bottomData.burstsBean.giftBean;
        giftModel.tempPay = giftModel.getFunnyPrice(repeatCount) * addRepeatNum * receiverCount;
        LogManager.getInstance().logTag("giftsend", "funny-gift:" + bottomData.burstsBean.giftBean.giftname + ",tempPay：" + bottomData.burstsBean.giftBean.tempPay + ",receiverSize：" + receiverCount + ",repeatCount：" + repeatCount + ",addRepeatNum：" + addRepeatNum);
        if (bottomData.beikeMode) {
            boolean notEnough = !(payBeanHolder.getTempBalanceBeiKe() >= 0L && bottomData.burstsBean.giftBean.tempPay <= payBeanHolder.getTempBalanceBeiKe());
            LogManager.getInstance().logTag("giftsend", "funny-beike getTempBalanceBeiKe:" + payBeanHolder.getTempBalanceBeiKe());
            if (!notEnough) {
                return enough;
            }
            ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
            LogManager.getInstance().logTag("giftsend", "funny-贝壳 gift send preview result tempPay = " + bottomData.burstsBean.giftBean.tempPay + " - tempBalanceBeiKe=" + payBeanHolder.getTempBalanceBeiKe());
            resetBurstViews();
        } else if (PaymentMethod.isVoucher()) {
            boolean notEnough = !(payBeanHolder.getTempBalanceVoucher() >= 0L && bottomData.burstsBean.giftBean.tempPay <= payBeanHolder.getTempBalanceVoucher());
            LogManager.getInstance().logTag("giftsend", "funny-Voucher tempBalanceBraleFenVoucher:" + payBeanHolder.getTempBalanceVoucher());
            if (!notEnough) {
                return enough;
            }
            GiftSendManager giftSendManager = this.sendManager;
            if (giftSendManager == null) {
                return enough;
            }
            giftSendManager.showNoVoucherDialog(getContext());
            resetBurstViews();
        } else {
            if (payBeanHolder.getTempBalance() >= 0L && bottomData.burstsBean.giftBean.tempPay <= payBeanHolder.getTempBalance()) {
                return enough;
            }
            LogManager.getInstance().logTag("giftsend", "funny-huajiaodou tempBalance=" + payBeanHolder.getTempBalance());
            GiftSendManager giftSendManager = this.sendManager;
            if (giftSendManager == null) {
                return enough;
            }
            giftSendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
            resetBurstViews();
        }
        return false;
    }

    private void initViews(Context context) {
        // Inflating into this view fills it with the layout's children, so the findViewById calls
        // below search that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_gift_bottom, this);
        (burstView = (GiftBurstView) findViewById(R.id.circle_burst_view)).setOnClickListener(this);
        (burstViewV2 = (GiftBurstViewV2) findViewById(R.id.burst_view_v2)).setListener(burstListener);
        voteTexture = (VoteTexture) findViewById(R.id.vote_texture);
        (sendButton = (GiftSendButton) findViewById(R.id.send_button)).setSendClickListener(sendButtonListener);
        sendButton.setSendEnabled(false);
        authorView = (GiftAuthorView) findViewById(R.id.gift_author_view);
        // The holder takes payBeanListener for its callbacks; platform 4 uses style 1 for it.
        GiftPayBeanViewLazyHolder holder = payBeanHolder = new GiftPayBeanViewLazyHolder((ViewGroup) findViewById(R.id.pay_bean_container), payBeanListener);
        if (GiftViewPlatFromState.platform == 4) {
            holder.setStyle(1);
        }
        (scaleAnimation = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F, 1, 0.5F, 1, 0.5F)).setInterpolator(new CycleInterpolator(1.0F));
        // Scales around the centre; CycleInterpolator(1) runs one sine cycle over 260 ms, so the
        // view shrinks to 80%, swings up to 120% and comes back to full size.
        scaleAnimation.setDuration(260L);
        authorView.setProomListener(proomAuthorListener);
        authorView.setPkListener(pkAuthorListener);
        authorView.setMultipkListener(multipkAuthorListener);
        // Both listeners are registered before any send can happen, since sends only start from
        // clicks on views wired above.
        sendManager.setOnSendListener(sendListener);
        sendManager.setOnBalanceListener(balanceListener);
        repeatGiftManager = new ImChatViewSendRePeatGiftManager();
    }

    private boolean isActivityFinishing() {
        // A null context counts as finishing. The context is cast to Activity, so this view is
        // meant to sit directly in an Activity.
        if (getContext() == null) {
            return true;
        }
        return ((Activity) getContext()).isFinishing();
    }

    private boolean isLandscapePlatform() {
        return GiftViewPlatFromState.platform == 4;
    }

    /**
     * A missing party-room receiver makes the answer true; in multi-member mode it is also true
     * until at least one author is selected.
     */
    private boolean hasNoValidReceiver() {
        boolean proomReceiverMissing = isProomReceiverMissing();
        boolean result = true;
        if (proomReceiverMissing) {
            return true;
        }
        GiftBottomData giftBottomData = this.bottomData;
        if (giftBottomData.multiMember) {
            MultipkGiftAuthorSelectData selectData = giftBottomData.multipkSelectData;
            if (selectData == null || !selectData.hasSelected()) {
                return result;
            }
        }
        return false;
    }

    private boolean isProomReceiverMissing() {
        // Only party-room platforms need a receiver here; other platforms never count as missing
        // one.
        return GiftBaseCache.isProomPlatform(bottomData.platform) && bottomData.receiver == null;
    }

    /**
     * Opens the gift's H5 scheme after a successful send, with the response time, ts_id and the
     * receiver (allSeat=1 for select-all, otherwise selectedAuthor) appended as parameters.
     */
    private void handleGiftScheme(ChatGift chatGift, GiftModel giftModel, JSONObject jsonObject) {
        String scheme = giftModel.property.scheme;
        if (jsonObject != null) {
            try {
                String time = jsonObject.optString("time");
                JSONObject data = jsonObject.optJSONObject("data");
                String tsId = "";
                if (data != null) {
                    tsId = data.optString("ts_id");
                }
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(time)) {
                    params.put("time", time);
                }
                if (!TextUtils.isEmpty(tsId)) {
                    params.put("ts_id", tsId);
                }
                AuchorBean receiver = chatGift.mReceiver;
                if (receiver != null) {
                    if (GiftReceiverLegacyMapper.isSelectAll(receiver)) {
                        params.put("allSeat", "1");
                    } else {
                        String receiverUid = GiftReceiverLegacyMapper.getReceiverUid(receiver);
                        if (!TextUtils.isEmpty(receiverUid)) {
                            params.put("selectedAuthor", receiverUid);
                        }
                    }
                    // The parameters are appended only when the chat gift has a receiver; without
                    // one the scheme opens as configured.
                    scheme = JumpUtils.H5Inner.appendParams(scheme, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        Uri uri = Uri.parse(scheme);
        boolean useHwRatio = false;
        boolean transparent = uri.getBooleanQueryParameter("transparent", false);
        String hwRatio = uri.getQueryParameter("hwRatio");
        float ratio;
        // hwRatio takes priority when it parses to a non-zero value: hwRatio=1.5 gives useHwRatio
        // true and ratio 1.5. A zero or unparsable hwRatio falls back to the ratio parameter.
        if (!TextUtils.isEmpty(hwRatio)) {
            try {
                ratio = Float.parseFloat(hwRatio);
            } catch (Exception e) {
                ratio = 0.0F;
            }
        } else {
            ratio = 0.0F;
        }
        if (ratio != 0.0F) {
            useHwRatio = true;
        }
        if (!useHwRatio) {
            // The fallback ratio defaults to 0.5: ratio=0.6 gives 0.6, and a missing or unparsable
            // value gives 0.5.
            String ratioParam = uri.getQueryParameter("ratio");
            if (!TextUtils.isEmpty(ratioParam)) {
                try {
                    ratio = Float.parseFloat(ratioParam);
                } catch (Exception e) {
                    ratio = 0.5F;
                }
            } else {
                ratio = 0.5F;
            }
        }
        JumpUtils.SubscriptH5Inner inner = JumpUtils.SubscriptH5Inner.create(scheme);
        // Reads the live author's uid, so SET_LIVE_AUTHOR must have set one before a scheme gift
        // succeeds.
        inner.liveId(bottomData.feedId).authorId(bottomData.liveAuthor.getUid());
        inner.landscape(DisplayUtils.isLandscape());
        inner.setFullScreen(DisplayUtils.isLandscape());
        inner.setFullScreen(true);
        inner.halfScreen(true);
        inner.setHwRatio(useHwRatio);
        inner.setDialogRatio(ratio);
        inner.transparent(transparent);
        inner.open();
    }

    /**
     * Sends one report for a whole continuous run, using the map in REPEAT_END_REPORT_EVENT:
     * giftid, platform, receivers, amount, count and payType. A missing key or a wrong type throws
     * and is swallowed by the catch.
     */
    private void reportRepeatGiftEnd(Object eventData) {
        try {
            HashMap map = (HashMap) eventData;
            LiveRoomCommonEventData commonEventData = bottomData.commonEventData;
            if (commonEventData != null) {
                LiveRoomCommonEventData data = commonEventData.copy(null);
                String giftId = (String) map.get("giftid");
                int platform = (Integer) map.get("platform");
                String receivers = (String) map.get("receivers");
                int amount = (Integer) map.get("amount");
                int count = (Integer) map.get("count");
                int payType = (Integer) map.get("payType");
                // Uses the same pay-type mapping as onSendSuccess: 517 becomes 1, 804 becomes 2,
                // 909 becomes 64, and other values pass through.
                if (payType == 517) {
                    payType = 1;
                } else if (payType == 804) {
                    payType = 2;
                } else if (payType == 909) {
                    payType = 64;
                }
                String requestId = "";
                GiftBottomListener listener = bottomListener;
                long watchTime;
                if (listener != null) {
                    watchTime = listener.getWatchTime();
                    requestId = bottomListener.getRequestId();
                } else {
                    watchTime = 0L;
                }
                LogManager.getInstance().logTag(GiftManagerCache.TAG, "send repeat gift:" + data + "," + categoryName + "," + requestId);
                FinderEventsManager.reportSendGift(data, giftId, count, (float) amount, categoryName, platform, receivers, payType, watchTime, requestId);
            }
        } catch (Exception e) {
            new StringBuilder().append("onRepeatGiftEndEvent exception: ").append(e);
        }
    }

    /**
     * Re-prices the gift for a new receiver and decides if it can be sent. Each failed rule posts
     * RESET_SEND_BUTTON, or SET_SEND_BUTTON_ENABLE false, and returns; a gift that passes every
     * rule gets repeat mode set and, when auchorBean is non-null, the button enabled.
     */
    private void applySelectedUser(boolean selectAll, int quanmaiSize, GiftModel giftModel, AuchorBean auchorBean, boolean supportVirtualGift, boolean support3dGift) {
        prepareBurstBean(giftModel);
        GiftModel giftBean = bottomData.burstsBean.giftBean;
        if (giftBean != null) {
            // quanmaiSize is the select-all count only for a select-all send; any single receiver
            // gives 1.
            if (selectAll) {
                giftBean.quanmaiSize = quanmaiSize;
            } else {
                giftBean.quanmaiSize = 1;
            }
        }
        if (selectAll) {
            refreshSelectedGiftEvent();
        }
        // Locked lock-gifts and hidden gifts skip every rule and land on the final reset.
        if (!giftModel.isLockGift() || !giftModel.isLocked) {
            if (!giftModel.isHideGift) {
                if (giftModel.isVirtualGift()) {
                    // Without virtual-gift support the virtual position is reset and the button
                    // disabled; with it, select-all also moves the virtual position back.
                    if (!supportVirtualGift) {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "onSelectUserChanged", Boolean.FALSE));
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                        return;
                    }
                    if (selectAll) {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "onSelectUserChanged", Boolean.FALSE));
                    }
                }
                if (giftModel.is3DGift() && !support3dGift) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                    return;
                }
                // Club gifts need the receiver's fan club level to reach the gift's minimum;
                // having no club record counts as failing.
                if (bottomData.receiver != null) {
                    ClubBean clubBean = FansGroupManager.getInstance().getClub(bottomData.receiver.getUid());
                    if (giftModel.isClubGift() && (clubBean == null || clubBean.member_level < giftModel.getMinClubMemberLevel())) {
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                        return;
                    }
                }
                // Knight-club level is read from preferences with 0 as default, so a user with no
                // stored level fails any positive minimum.
                if (giftModel.isKnightClubGift() && PreferenceManagerLite.getInt("knight_clubinfo_level", 0) < giftModel.getMinKnightClubMemberLevel()) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                    return;
                }
                if (giftModel.isBossClubGift()) {
                    ProomGiftViewListener listener = this.proomViewListener;
                    if (listener == null || !listener.hasBossClub() || !this.proomViewListener.isBossClubActive()) {
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                        return;
                    }
                }
                if (giftModel.isMemberGift() && !VipMemberManager.getInstance().hasExclusiveGift(UserUtils.getNobleId(), giftModel.giftid)) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
                    return;
                }
                if (giftModel.isNeedChargeGift() && WalletManager.getTotalCharge(UserUtilsLite.getUid()) < giftModel.getChargeGIftAmount()) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "ChargeGift-onSelectUserChanged"));
                    return;
                }
                // Items that are neither gifts nor welfare are disabled through
                // SET_SEND_BUTTON_ENABLE false, not reset, and nothing else is checked for them.
                if (!giftModel.isGift() && !giftModel.isWelfare()) {
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-canSendPKFreeGift", Boolean.FALSE));
                } else {
                    if (giftModel.isPrivilegeGift()) {
                        GiftPropertyModel property = giftModel.property;
                        // A privilege level of 0 or less means no requirement; otherwise the
                        // user's level must reach it.
                        if (property != null && property.level > 0 && UserUtilsLite.getLevel() < giftModel.property.level) {
                            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-privilege"));
                            return;
                        }
                    }
                    if (giftModel.isWelfare()) {
                        // Welfare gifts need at least one free use left and a receiver whose
                        // author level the gift allows.
                        if (giftModel.getSurplusNum() <= 0L) {
                            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-1"));
                            return;
                        }
                        AuchorBean receiver = bottomData.receiver;
                        if (receiver != null && !giftModel.isWelfareAllowAuchorLevel(receiver.authorlevel)) {
                            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-welfare-2"));
                            return;
                        }
                    }
                    if (!giftModel.canSendPKFreeGift()) {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "selectGift-canSendPKFreeGift", Boolean.FALSE));
                        return;
                    }
                    if (giftModel.isHjFriendGift() && !JiaoyouCardServices.getGateService()
                            .evaluate(new JiaoyouCardGateContext(JiaoyouCardBenefit.ExclusiveGift, "living_android",
                                    "gift_bottom_view_on_select_user_changed")).isAllowed()) {
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "selectGift-hjfriend-2"));
                        return;
                    }
                    boolean supportRepeatSendGift = giftModel.isSupportRepeatSendGift();
                    if (supportRepeatSendGift) {
                        // Repeatable gifts hand the burst bean's gift to the button, so the button
                        // shows the same object that buildSendParams counts.
                        sendButton.setGiftModel(bottomData.burstsBean.giftBean);
                    }
                    sendButton.setRepeatMode(supportRepeatSendGift);
                    if (auchorBean != null) {
                        sendButton.setSendEnabled(true);
                    }
                }
                return;
            }
        }
        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "onSelectUserChanged"));
    }

    /**
     * Turns a success into UI follow-up: queue tips are posted (the flag is false only when the
     * extra object says custom=1), wait times are read, and a one-shot gift may schedule the panel
     * to close and, for paid gifts, starts the wait countdown.
     */
    private void performGiftAnim(int platform, ChatGift chatGift, GiftModel giftModel, JSONObject jsonObject, JSONObject extraObject) {
        if (this.eventSubject != null) {
            int custom;
            boolean hasCustomRepeat;
            if (extraObject != null) {
                custom = 0;
                try {
                    custom = extraObject.optInt("custom");
                    hasCustomRepeat = extraObject.has("customRepeat");
                } catch (Exception e) {
                    e.printStackTrace();
                    hasCustomRepeat = false;
                }
            } else {
                hasCustomRepeat = false;
                custom = 0;
            }
            this.eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS, "performGiftAnim",
                    new WrapperSendGiftQueueTipsData(giftModel, chatGift, custom != 1, hasCustomRepeat)));
        }
        parseWaitTimes(giftModel, jsonObject);
        if (!giftModel.isSupportRepeatSendGift()) {
            // A delayed hide is requested only while the panel is showing and the gift asks to
            // close the panel after a send.
            if (bottomData.giftViewShowing && giftModel.closePanelAfterSend()) {
                GiftEventSubject giftEventSubject = this.eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW_DELAY, "performGiftAnim"));
                }
            }
            if (giftModel.isGift()) {
                startWaitTimer();
            }
        }
    }

    private void resetBottomData() {
        // Replaces the whole state object, dropping receiver, gift, burst run and picker data
        // together.
        bottomData = new GiftBottomData();
    }

    /**
     * Clears the multi-PK receiver: state first, then the update, clear and virtual-position
     * events, and last the button reset and the selection re-announcement.
     */
    private void onMultipkAuthorCleared(AuchorBean auchorBean, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
        setReceiverAuthor(null);
        GiftBottomData giftBottomData = this.bottomData;
        giftBottomData.multipkSelectData = null;
        GiftModel giftModel = giftBottomData.selectedGift;
        GiftEventSubject giftEventSubject = this.eventSubject;
        if (giftEventSubject != null) {
            giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_UPDATE_SELECT_USER, "multipkGiftAuthorListener", null));
            this.eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_CLEAR_SELECT_USER, "multipkGiftAuthorListener", auchorBean));
            if (giftModel != null && giftModel.isVirtualGift()) {
                this.eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "multipkGiftAuthorListener", Boolean.FALSE));
            }
        }
        resetSendButton();
        refreshSelectedGiftEvent();
    }

    private void resetPkSelectData() {
        // A fresh object, so earlier pkinfo and pkInfoBean are dropped while SET_PK_DATA still has
        // an object to write into.
        bottomData.pkSelectData = new PkGiftAuthorSelectData();
    }

    /**
     * Plain single-receiver send; a null from buildSendParams means the click was vetoed and
     * nothing is sent.
     */
    private void sendNormalGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject params = buildSendParams(giftCustomRepeatBean);
        if (params == null) {
            return;
        }
        GiftBottomData giftBottomData = this.bottomData;
        int payType = giftBottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
        this.sendManager.sendGift(giftBottomData.burstsBean.giftBean, giftBottomData.platform, giftBottomData.receiver, giftBottomData.feedId, params, payType, this.bottomData.tjdot, false, this.bottomData.rewardExtra);
    }

    private void sendProomGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject params = buildSendParams(giftCustomRepeatBean);
        if (params == null) {
            return;
        }
        GiftBottomData giftBottomData = this.bottomData;
        GiftModel giftModel = giftBottomData.burstsBean.giftBean;
        int platform = giftBottomData.platform;
        AuchorBean receiver = giftBottomData.receiver;
        // The party-room select data is passed as returned by clone(); sendProomGift is only
        // reached when proomSelectData is select-all with non-empty uids and positions.
        ProomGiftAuthorSelectData selectData = giftBottomData.proomSelectData.clone();
        String feedId = this.bottomData.feedId;
        int payType = this.bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
        this.sendManager.sendProomGift(giftModel, platform, receiver, selectData, feedId, params, payType, this.bottomData.tjdot, false, this.bottomData.rewardExtra);
    }

    /**
     * Sends the IM clicks piled up so far as one custom-repeat request, with its amount cast to
     * int, and then clears the bean so the next click starts a new pile.
     */
    private void flushPendingRepeatBean() {
        GiftCustomRepeatBean pending = this.pendingRepeatBean;
        if (pending != null) {
            JSONObject params = buildCustomRepeatParams(pending);
            if (params == null) {
                return;
            }
            this.sendManager.sendImGift(this.bottomData.burstsBean.giftBean, this.bottomData.getReceiverUids(), params, (int) this.pendingRepeatBean.amount);
            this.pendingRepeatBean = null;
        }
    }

    /**
     * Sources 697 and 226 to 229 show the voucher balance; every other source hides it.
     */
    private void updatePayBeanTick(long voucherBalance) {
        int source = bottomData.source;
        if (source != 697) {
            switch (source) {
                case 226:
                case 227:
                case 228:
                case 229:
                    break;
                default: {
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.hideVoucherBalance();
                    }
                    return;
                }
            }
        }
        GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
        if (holder != null) {
            holder.showVoucherBalance(voucherBalance);
        }
    }

    /**
     * Sends only when the multi-PK selection is ready and non-empty; a PK-free gift has its free
     * progress reset first. Select-all sends every uid, and otherwise just the selected one.
     */
    private void sendMultipkGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject params = buildSendParams(giftCustomRepeatBean);
        if (params == null) {
            return;
        }
        MultipkGiftAuthorSelectData selectData = this.bottomData.multipkSelectData;
        if (selectData != null && selectData.isReady() && this.bottomData.multipkSelectData.hasSelected()) {
            if (this.bottomData.burstsBean.giftBean.canSendPKFreeGift()) {
                this.bottomData.burstsBean.giftBean.resetPKFreeProgress();
                sendButton.setSendEnabled(this.bottomData.burstsBean.giftBean.canSendPKFreeGift());
            }
            MultipkGiftAuthorSelectData selectCopy = this.bottomData.multipkSelectData.clone();
            boolean selectAll = selectCopy.isSelectAll();
            String uids = selectAll ? selectCopy.getAllUids() : selectCopy.getSelectedUid();
            GiftBottomData giftBottomData = this.bottomData;
            int payType = giftBottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
            this.sendManager.sendMultipkGift(giftBottomData.burstsBean.giftBean, giftBottomData.platform, giftBottomData.feedId, params, selectAll, uids, selectCopy, payType, this.bottomData.tjdot, false, this.bottomData.rewardExtra, this.bottomData.getReceiverUids());
        }
    }

    private void setReceiverAuthor(AuchorBean auchorBean) {
        bottomData.receiver = auchorBean;
        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "setReceiverGiftAuchor", auchorBean));
    }

    /**
     * Multi-member rooms need both a ready selection and a PK id; single rooms need only a PK id.
     * Without them buildSendParams has already changed the run's state, but nothing is sent.
     */
    private void sendPkGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject params = buildSendParams(giftCustomRepeatBean);
        if (params == null) {
            return;
        }
        GiftBottomData giftBottomData = this.bottomData;
        if (giftBottomData.multiMember) {
            MultipkGiftAuthorSelectData selectData = giftBottomData.multipkSelectData;
            if (selectData != null && selectData.isReady() && this.bottomData.multipkSelectData.hasSelected()) {
                if (this.bottomData.burstsBean.giftBean.canSendPKFreeGift()) {
                    this.bottomData.burstsBean.giftBean.resetPKFreeProgress();
                    this.sendButton.setSendEnabled(this.bottomData.burstsBean.giftBean.canSendPKFreeGift());
                }
                MultipkGiftAuthorSelectData selectCopy = this.bottomData.multipkSelectData.clone();
                boolean selectAll = selectCopy.isSelectAll();
                String uids = selectAll ? selectCopy.getAllUids() : selectCopy.getSelectedUid();
                PkGiftAuthorSelectData pkData = this.bottomData.pkSelectData;
                if (pkData != null) {
                    LinkPkGetPkInfoBean pkInfoBean = pkData.pkInfoBean;
                    if (pkInfoBean != null && !TextUtils.isEmpty(pkInfoBean.getPkid())) {
                        // The free progress of a PK-free gift is reset only while a PK is running.
                        if (this.bottomData.burstsBean.giftBean.canSendPKFreeGift() && this.bottomData.isPking) {
                            this.bottomData.burstsBean.giftBean.resetPKFreeProgress();
                            this.sendButton.setSendEnabled(this.bottomData.burstsBean.giftBean.canSendPKFreeGift());
                        }
                        GiftBottomData data = this.bottomData;
                        int payType = data.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                        this.sendManager.sendPkGift(data.burstsBean.giftBean, data.platform, data.feedId, params, data.pkSelectData.pkInfoBean.getPkid(), data.liveAuthor, data.pkSelectData.pkInfoBean, data.isOfficialPk(), data.pkSelectData.pkInfoBean.getSponsor(), payType, data.tjdot, false, data.rewardExtra, selectAll, uids, data.getReceiverUids());
                    }
                }
            }
        } else {
            PkGiftAuthorSelectData pkData = giftBottomData.pkSelectData;
            if (pkData != null) {
                LinkPkGetPkInfoBean pkInfoBean = pkData.pkInfoBean;
                if (pkInfoBean != null && !TextUtils.isEmpty(pkInfoBean.getPkid())) {
                    if (this.bottomData.burstsBean.giftBean.canSendPKFreeGift() && this.bottomData.isPking) {
                        this.bottomData.burstsBean.giftBean.resetPKFreeProgress();
                        this.sendButton.setSendEnabled(this.bottomData.burstsBean.giftBean.canSendPKFreeGift());
                    }
                    GiftBottomData data = this.bottomData;
                    int payType = data.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                    this.sendManager.sendPkGift(data.burstsBean.giftBean, data.platform, data.feedId, params, data.pkSelectData.pkInfoBean.getPkid(), data.liveAuthor, data.pkSelectData.pkInfoBean, data.isOfficialPk(), data.pkSelectData.pkInfoBean.getSponsor(), payType, data.tjdot, false, data.rewardExtra, false, null, data.getReceiverUids());
                }
            }
        }
    }

    private void updatePayBeanVisibility(boolean show) {
        GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
        if (holder != null) {
            holder.showExtraTitleTips(show);
        }
    }

    /**
     * Feed sends pass the parameters as a JSON string together with the stored feed object.
     */
    private void sendRepeatGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        JSONObject params = buildSendParams(giftCustomRepeatBean);
        if (params == null) {
            return;
        }
        GiftBottomData giftBottomData = this.bottomData;
        this.sendManager.sendFeedGift(giftBottomData.burstsBean.giftBean, giftBottomData.platform, giftBottomData.receiver, giftBottomData.feedId, params.toString(), "", this.bottomData.feed);
    }

    public void updateAuthorStates(Map<String, Boolean> map) {
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.updateStates(map);
        }
    }

    /**
     * The picker's single selection is pointed at the given receiver; the loop does not break, so
     * when several entries share the uid, the last index wins.
     */
    public void updateMultipkData(AuchorBean auchorBean, MultipkGiftAuthorData multipkGiftAuthorData) {
        if (auchorBean != null) {
            List<AuchorBean> userList = multipkGiftAuthorData.userList;
            bottomData.receiver = auchorBean;
            GiftEventSubject giftEventSubject = this.eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateMultiPkData", auchorBean));
            }
            if (bottomData.receiver != null) {
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i) != null && TextUtils.equals(userList.get(i).getUid(), bottomData.receiver.getUid())) {
                        multipkGiftAuthorData.selectSinglePosition = i;
                    }
                }
            }
        }
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.updateMultipkData(multipkGiftAuthorData);
        }
    }

    public void updatePkData(PKGiftAuthorData pkGiftAuthorData) {
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.notifyPkAuthor(pkGiftAuthorData);
        }
    }

    /**
     * A non-null author becomes the receiver and sets the picker index to the last matching seat;
     * a null author clears the receiver. The picker is updated in both cases.
     */
    public void updateProomData(AuchorBean auchorBean, ProomGiftAuthorData proomGiftAuthorData) {
        if (auchorBean != null) {
            List<ProomUser> users = proomGiftAuthorData.users;
            bottomData.receiver = auchorBean;
            GiftEventSubject giftEventSubject = this.eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateProomData", auchorBean));
            }
            if (bottomData.receiver != null) {
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i) != null && users.get(i).getUser() != null
                            && TextUtils.equals(users.get(i).getUser().getUid(), bottomData.receiver.getUid())) {
                        proomGiftAuthorData.selectedIndex = i;
                    }
                }
            }
        } else {
            bottomData.receiver = null;
            GiftEventSubject giftEventSubject = this.eventSubject;
            if (giftEventSubject != null) {
                giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "updateProomData", null));
            }
        }
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.updateProomData(proomGiftAuthorData);
        }
    }

    /**
     * Main send pipeline. It rejects unsupported select-all sends, a missing feed id and PK-free
     * limits, builds the virtual image, checks privilege level and balance, and then dispatches on
     * the platform kind. A click with no gift bound to the burst bean ends with the select-gift
     * toast.
     */
    void clickSendGift(GiftCustomRepeatBean giftCustomRepeatBean) {
        LogManager.getInstance().logTag("giftsend", "GiftBottomView---clickSendGiftEvent--CurrentPaymentMethod：" + PaymentMethod.getCurrentMethod());
        GiftModel giftModel = this.bottomData.selectedGift;
        if (giftModel != null && giftModel.isSendTogetherGift() && this.bottomData.isSelectAllMic()) {
            ToastUtils.show(getContext(), "暂不支持全麦赠送哦！");
            return;
        }
        GiftModel giftModel1 = this.bottomData.selectedGift;
        if (giftModel1 != null && giftModel1.isVirtualGift() && this.bottomData.isSelectAllMic()) {
            ToastUtils.show(getContext(), "该礼物暂不支持全麦打赏");
            return;
        }
        GiftBottomData giftBottomData = this.bottomData;
        // On platforms other than 4, a feed id is required and a PK-free gift that has used up its
        // allowance is silently ignored.
        if (giftBottomData.platform != 4) {
            if (TextUtils.isEmpty(giftBottomData.feedId)) {
                ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.feed_id_empty_tips));
                return;
            }
            GiftBurstsBean giftBurstsBean = this.bottomData.burstsBean;
            if (giftBurstsBean != null) {
                GiftModel giftBean = giftBurstsBean.giftBean;
                if (giftBean != null && !giftBean.canSendPKFreeGift()) {
                    return;
                }
            }
        }
        GiftBottomData giftBottomData1 = this.bottomData;
        GiftBurstsBean giftBurstsBean = giftBottomData1.burstsBean;
        if (giftBurstsBean != null && giftBurstsBean.giftBean != null && giftBottomData1.platform != 4) {
            GiftBaseCache cache = GiftManagerCache.getInstance();
            // The parent gift model is the one saved as a recent gift, not the variant bound to
            // the burst bean.
            cache.saveRecentGift(this.bottomData.platform, this.bottomData.burstsBean.giftBean.getParentGiftModel());
        }
        GiftBurstsBean giftBurstsBean1 = this.bottomData.burstsBean;
        // A non-empty burst gift id means a gift has been bound through prepareBurstBean; an empty
        // id falls through to the select-gift toast.
        if (giftBurstsBean1 == null || !TextUtils.isEmpty(giftBurstsBean1.giftid)) {
            GiftBottomData giftBottomData2 = this.bottomData;
            if (giftBottomData2.burstsBean.giftBean != null) {
                GiftModel selectedGift = giftBottomData2.selectedGift;
                if (selectedGift != null && selectedGift.isVirtualGift()) {
                    GiftBottomData giftBottomData3 = this.bottomData;
                    if (giftBottomData3.selectedGift.property != null) {
                        // Platform 4 builds the virtual image from hall data, asks for hall data
                        // again and stops when neither hall data nor a current virtual bean
                        // exists; other platforms need the current virtual bean.
                        if (GiftViewPlatFromState.platform == 4) {
                            if (VirtualHallDataManager.getInstance().getHallData() != null
                                    && VirtualHallDataManager.getInstance().getHallData().getCurrent() != null) {
                                this.bottomData.virtualImage = VirtualGiftManager.getInstance()
                                        .buildVirtualImage(VirtualHallDataManager.getInstance().getHallData().getCurrent(), VirtualCommonManager.getInstance().getConfig());
                            } else if (this.bottomData.currentVirtualBean == null) {
                                ToastUtils.show(AppEnvLite.getContext(), "形象获取失败,强稍后");
                                VirtualHallDataManager.getInstance().requestHallData(null);
                                return;
                            }
                        } else {
                            if (giftBottomData3.currentVirtualBean == null) {
                                ToastUtils.show(AppEnvLite.getContext(), "形象获取失败");
                                return;
                            }
                            giftBottomData3.virtualImage = VirtualGiftManager.getInstance().buildVirtualImage(this.bottomData.currentVirtualBean, VirtualCommonManager.getInstance().getConfig());
                        }
                    }
                }
                GiftBurstsBean giftBurstsBean2 = this.bottomData.burstsBean;
                // The privilege level is checked again at send time, since it can change after the
                // gift was picked.
                if (giftBurstsBean2 != null && giftBurstsBean2.giftBean.isPrivilegeGift()) {
                    GiftPropertyModel property = this.bottomData.burstsBean.giftBean.property;
                    if (property != null && property.level > 0 && UserUtilsLite.getLevel() < this.bottomData.burstsBean.giftBean.property.level) {
                        ToastUtils.show(BaseApplication.getContext(),
                                String.format("该礼物为特权礼物，需要%d级以上才能送哦",
                                        Integer.valueOf(this.bottomData.burstsBean.giftBean.property.level)));
                        return;
                    }
                }
                GiftEventSubject giftEventSubject = this.eventSubject;
                if (giftEventSubject != null) {
                    giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.POPUP_TIPS_SEND_GIFT, "clickSendGiftEvent", Boolean.TRUE));
                }
                // Kept for showResendGiftDialog, so OK resends with the same custom repeat.
                this.pendingCustomRepeat = giftCustomRepeatBean;
                BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                GiftBurstsBean giftBurstsBean3 = this.bottomData.burstsBean;
                if (giftBurstsBean3 != null) {
                    // Only plain paid gifts are priced here; funny-repeat gifts are priced per
                    // click inside buildSendParams.
                    if (giftBurstsBean3.giftBean.isGift() && !this.bottomData.burstsBean.giftBean.isFunnyRepeatGift()) {
                        long number;
                        // The custom number counts only for a repeatable gift and a positive
                        // number; otherwise one unit is priced.
                        if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 0L && this.bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                            number = giftCustomRepeatBean.number;
                        } else {
                            number = 1L;
                        }
                        FirstSendGiftDiscountManager discountManager = FirstSendGiftDiscountManager.INSTANCE;
                        // A first-send discount sets both the display amount and the total.
                        // Otherwise the price is the buff price rounded up unless the gift is
                        // excluded: price 100 with ratio 0.333 gives ceil(33.3) = 34, and number 3
                        // makes it 102.
                        if (discountManager.getActiveItem(this.bottomData.burstsBean.giftBean.giftid) != null) {
                            GiftModel giftBean = this.bottomData.burstsBean.giftBean;
                            giftBean.setDisplayAmount(discountManager.getTotalAmount(giftBean, 1L));
                            this.bottomData.burstsBean.giftBean.tempPay = computeTempPay(number);
                        } else {
                            GiftBottomData giftBottomData3 = this.bottomData;
                            if (BuffGiftManager.isBuffExcluded(giftBottomData3.platform, giftBottomData3.burstsBean.giftBean)) {
                                GiftModel giftBean = this.bottomData.burstsBean.giftBean;
                                giftBean.tempPay = giftBean.getPrice();
                            } else {
                                this.bottomData.burstsBean.giftBean.tempPay = buffGiftManager.hasBuff("price")
                                        ? (long) Math.ceil(this.bottomData.burstsBean.giftBean.getPrice() * buffGiftManager.getBuffRatio("price"))
                                        : this.bottomData.burstsBean.giftBean.getPrice();
                            }
                            if (number > 1L) {
                                this.bottomData.burstsBean.giftBean.tempPay *= number;
                            }
                        }
                        LogManager.getInstance().logTag("giftsend", "gift:" + this.bottomData.burstsBean.giftBean.giftname + ",tempPay：" + this.bottomData.burstsBean.giftBean.tempPay);
                        // The cost is compared with the temporary balance for the pay mode. A
                        // negative temp balance or a cost above it stops the send with the
                        // matching toast or dialog, except that the voucher branch sends anyway
                        // when sendManager is null.
                        if (this.bottomData.beikeMode) {
                            boolean notEnough = !(payBeanHolder.getTempBalanceBeiKe() >= 0L && this.bottomData.burstsBean.giftBean.tempPay <= payBeanHolder.getTempBalanceBeiKe());
                            LogManager.getInstance().logTag("giftsend", "beike getTempBalanceBeiKe:" + payBeanHolder.getTempBalanceBeiKe());
                            if (notEnough) {
                                ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                                LogManager.getInstance().logTag("giftsend", "贝壳 gift send preview result tempPay = " + this.bottomData.burstsBean.giftBean.tempPay + " - tempBalanceBeiKe=" + payBeanHolder.getTempBalanceBeiKe());
                                resetBurstViews();
                                return;
                            }
                        } else if (PaymentMethod.isVoucher()) {
                            boolean notEnough = !(payBeanHolder.getTempBalanceVoucher() >= 0L && this.bottomData.burstsBean.giftBean.tempPay <= payBeanHolder.getTempBalanceVoucher());
                            LogManager.getInstance().logTag("giftsend", "Voucher tempBalanceBraleFenVoucher:" + payBeanHolder.getTempBalanceVoucher());
                            if (notEnough) {
                                GiftSendManager giftSendManager = this.sendManager;
                                if (giftSendManager != null) {
                                    giftSendManager.showNoVoucherDialog(getContext());
                                    resetBurstViews();
                                    return;
                                }
                            }
                        } else if (payBeanHolder.getTempBalance() < 0L || this.bottomData.burstsBean.giftBean.tempPay > payBeanHolder.getTempBalance()) {
                            LogManager.getInstance().logTag("giftsend", "huajiaodou tempBalance=" + payBeanHolder.getTempBalance());
                            GiftSendManager giftSendManager = this.sendManager;
                            if (giftSendManager != null) {
                                giftSendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                                resetBurstViews();
                            }
                            return;
                        }
                    }
                    GiftEventSubject giftEventSubject1 = this.eventSubject;
                    if (giftEventSubject1 != null) {
                        giftEventSubject1.postEvent(GiftEvent.create(GiftEvent.TYPE.REMOVE_DELAY_HIDE_GIFT_VIEW,
                                "GiftBottomView---clickSendGiftEvent--发送礼物之后"));
                    }
                    // Dispatch order: PK platform, then multi-member, then IM, then feed, then
                    // party-room select-all, then a normal send. Outside the PK, multi-member and
                    // IM paths, only items whose isGift() is true are sent.
                    if (GiftBaseCache.isPkPlatform(this.bottomData.platform)) {
                        sendPkGift(giftCustomRepeatBean);
                    } else {
                        GiftBottomData giftBottomData3 = this.bottomData;
                        if (giftBottomData3.multiMember) {
                            sendMultipkGift(giftCustomRepeatBean);
                        } else if (GiftBaseCache.isImPlatform(giftBottomData3.platform)) {
                            // IM builds its own parameters, so a throttled or vetoed click stops
                            // here as in the other paths.
                            JSONObject params = buildSendParams(giftCustomRepeatBean);
                            if (params == null) {
                                return;
                            }
                            // A fixed custom repeat above 1 goes out at once with amount 0. Plain
                            // clicks on a repeatable gift pile up in pendingRepeatBean, copied
                            // from the first configured repeat, and are sent when the run ends.
                            if (this.bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                                if (giftCustomRepeatBean != null && giftCustomRepeatBean.number > 1L) {
                                    GiftBottomData giftBottomData4 = this.bottomData;
                                    this.sendManager.sendImGift(giftBottomData4.burstsBean.giftBean, giftBottomData4.getReceiverUids(), params, 0L);
                                } else {
                                    List<GiftCustomRepeatBean> customRepeatList = this.bottomData.customRepeatList;
                                    if (customRepeatList != null && !customRepeatList.isEmpty()) {
                                        GiftCustomRepeatBean firstRepeat = customRepeatList.get(0);
                                        GiftCustomRepeatBean pending = this.pendingRepeatBean;
                                        // The first click creates the pile at number 1; each later
                                        // click adds 1 and reprices. With a unit price of 10,
                                        // three clicks give amounts 10, 20 and 30.
                                        if (pending == null) {
                                            (this.pendingRepeatBean = new GiftCustomRepeatBean()).cloneOwner(firstRepeat);
                                            new StringBuilder().append("").append(this.pendingRepeatBean.number).append("")
                                                    .append(this.pendingRepeatBean.amount);
                                            GiftCustomRepeatBean created = this.pendingRepeatBean;
                                            created.number = 1L;
                                            created.amount = computeTempPay(1L);
                                        } else {
                                            pending.amount = computeTempPay(pending.number += 1L);
                                        }
                                        GiftEventSubject giftEventSubject2 = this.eventSubject;
                                        if (giftEventSubject2 != null) {
                                            giftEventSubject2.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS,
                                                    "performGiftAnim",
                                                    new WrapperSendGiftQueueTipsData(this.bottomData.burstsBean.giftBean, null)));
                                        }
                                        // When the pile outgrows a positive temp balance, the last
                                        // click is taken back, anything left is sent, the burst
                                        // bean is rebound, and the dialog shows. Balance 25 with
                                        // unit 10: the third click gives 30, which falls back to 2
                                        // units and 20.
                                        if (PaymentMethod.isVoucher()) {
                                            if (payBeanHolder.getTempBalanceVoucher() > 0L && this.pendingRepeatBean.amount > payBeanHolder.getTempBalanceVoucher() && this.sendManager != null) {
                                                GiftCustomRepeatBean current = this.pendingRepeatBean;
                                                current.amount = computeTempPay(current.number -= 1L);
                                                if (this.pendingRepeatBean.number > 0L) {
                                                    flushPendingRepeatBean();
                                                    resendLastGift();
                                                }
                                                this.sendManager.showNoVoucherDialog(getContext());
                                                return;
                                            }
                                        } else if (payBeanHolder.getTempBalance() > 0L && this.pendingRepeatBean.amount > payBeanHolder.getTempBalance()) {
                                            if (this.sendManager != null) {
                                                GiftCustomRepeatBean current = this.pendingRepeatBean;
                                                current.amount = computeTempPay(current.number -= 1L);
                                                if (this.pendingRepeatBean.number > 0L) {
                                                    flushPendingRepeatBean();
                                                    resendLastGift();
                                                }
                                                this.sendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                                            }
                                            return;
                                        }
                                    }
                                }
                            } else {
                                GiftBottomData giftBottomData4 = this.bottomData;
                                this.sendManager.sendImGift(giftBottomData4.burstsBean.giftBean, giftBottomData4.getReceiverUids(), params, 0L);
                            }
                        } else if (this.bottomData.burstsBean.giftBean.isGift()) {
                            if (GiftBaseCache.isFeedPlatform(this.bottomData.platform)) {
                                sendRepeatGift(giftCustomRepeatBean);
                            } else {
                                ProomGiftAuthorSelectData proomSelectData = this.bottomData.proomSelectData;
                                if (proomSelectData != null && proomSelectData.isSelectAll() && !TextUtils.isEmpty(this.bottomData.proomSelectData.getSelectedUids())
                                        && !TextUtils.isEmpty(this.bottomData.proomSelectData.getSelectedPositions())) {
                                    sendProomGift(giftCustomRepeatBean);
                                } else {
                                    sendNormalGift(giftCustomRepeatBean);
                                }
                            }
                        }
                    }
                    // Send-together gifts close the panel right after dispatch, whichever path was
                    // taken.
                    if (this.bottomData.burstsBean.giftBean.isSendTogetherGift()) {
                        this.eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "sendTogether"));
                    }
                }
                return;
            }
        }
        // Reached when no gift has been bound to the burst bean.
        ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.select_gift_tips));
    }

    /**
     * Hides the extra-title tips and dismisses the picker, and pauses the send manager and the
     * vote texture; the repeat timer keeps running.
     */
    public void pauseView() {
        updatePayBeanVisibility(false);
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.dismiss();
        }
        GiftSendManager giftSendManager = this.sendManager;
        if (giftSendManager != null) {
            giftSendManager.onPause();
        }
        VoteTexture texture = this.voteTexture;
        if (texture != null) {
            texture.onPause();
        }
    }

    public int getRepeatIntervalMs() {
        // IM platforms use a 2000 ms repeat window and all others 5000 ms; this single value both
        // sizes the countdown and decides whether a click joins a run.
        return GiftBaseCache.isImPlatform(bottomData.platform) ? 2000 : 5000;
    }

    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean getPkInfo() {
        GiftBottomData giftBottomData = this.bottomData;
        if (giftBottomData != null) {
            PkGiftAuthorSelectData pkData = giftBottomData.pkSelectData;
            if (pkData != null) {
                return pkData.pkinfo;
            }
        }
        return null;
    }

    public AuchorBean getReceiverAuthor() {
        return bottomData.receiver;
    }

    public MultipkGiftAuthorSelectData getMultipkSelectData() {
        return bottomData.multipkSelectData;
    }

    public int getReceiverCount() {
        return bottomData.getReceiverCount();
    }

    public void refreshPayBean() {
        GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
        if (holder != null) {
            holder.refresh();
        }
    }

    /**
     * Reads repeat_wait_time in seconds and wait_time as a whole number. Missing keys and negative
     * values leave the earlier values in place, so a response without them keeps the old
     * throttling.
     */
    void parseWaitTimes(GiftModel giftModel, JSONObject jsonObject) {
        if (giftModel != null && jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                if (data.has("repeat_wait_time")) {
                    float repeatWaitTime = (float) data.optDouble("repeat_wait_time", 0.0);
                    if (repeatWaitTime >= 0.0F) {
                        bottomData.repeatWaitTime = repeatWaitTime;
                    }
                }
                if (data.has("wait_time")) {
                    int waitTime = data.optInt("wait_time", 0);
                    if (waitTime >= 0) {
                        bottomData.waitTime = waitTime;
                    }
                }
            }
        }
    }

    /**
     * Copies waitTime into waitRemaining and, when it is positive, restarts message 600. With
     * waitTime 3 the button shows 3, 2 and 1 and is then re-enabled.
     */
    void startWaitTimer() {
        GiftBottomData giftBottomData = this.bottomData;
        if ((giftBottomData.waitRemaining = giftBottomData.waitTime) > 0) {
            handler.removeMessages(600);
            handler.sendEmptyMessage(600);
        }
    }

    /**
     * Hands the subject to every part that posts events before registering this view as an
     * observer, so parts are wired before events start arriving here.
     */
    public void bindEventSubject(GiftEventSubject giftEventSubject) {
        this.eventSubject = giftEventSubject;
        sendManager.setEventSubject(giftEventSubject);
        repeatGiftManager.setEventSubject(this.eventSubject);
        burstViewV2.setEventSubject(this.eventSubject);
        this.eventSubject.addObserver(this);
        sendButton.setEventSubject(this.eventSubject);
        authorView.setEventSubjectRef(this.eventSubject);
    }

    @Override
    public void onGiftEvent(GiftEvent giftEvent) {
        switch (giftEvent.type) {
            // The balance holder loads lazily, only when this event asks for it.
            case START_LOAD_PAY_BEAN_VIEW: {
                GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                if (holder != null) {
                    holder.load();
                }
                break;
            }
            case GIFT_VIEW_SHOWED: {
                // Panel-show reporting fires only when an extra title with a gift URL exists, and
                // uses that URL's from parameter.
                GiftBottomData giftBottomData = this.bottomData;
                giftBottomData.giftViewShowing = true;
                GiftExtraTitleBean extraTitle = giftBottomData.extraTitle;
                if (extraTitle != null) {
                    GiftExtraTitleBean.ExtraItem gift = extraTitle.gift;
                    if (gift != null) {
                        String url = gift.url;
                        if (!TextUtils.isEmpty(url)) {
                            String from = Uri.parse(url).getQueryParameter("from");
                            FinderEventsManager.reportGiftPanelShow(AppEnvLite.getContext(), from);
                        }
                    }
                }
                break;
            }
            case GIFT_VIEW_DISMISSED:
                this.bottomData.giftViewShowing = false;
                break;
            case SELECTED_GIFT: {
                Object data = giftEvent.data;
                // Only a GiftModel payload is accepted; other payloads leave the selection as it
                // was.
                if (data instanceof GiftModel) {
                    this.bottomData.selectedGift = (GiftModel) data;
                }
                break;
            }
            case UNSELECT_GIFT:
                this.bottomData.selectedGift = null;
                break;
            case RESET_SEND_BUTTON:
                resetSendButton();
                break;
            case CHANGE_SAY_HELLO: {
                this.sendButton.changeToSayHello();
                this.bottomData.sayHello = true;
                GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                if (holder != null) {
                    holder.onSayHello();
                }
                break;
            }
            case CLOSE_SEND_BUTTON:
                // The pending IM pile is flushed before the timer is cancelled; the forced
                // onFinish would flush it anyway, so either order sends it once.
                flushPendingRepeatBean();
                cancelRepeatTimer();
                break;
            case STOP_REPEAT_TIMER:
                cancelRepeatTimer();
                break;
            case CREATE_GIFT_BURSTS_BEAN: {
                Object data = giftEvent.data;
                if (data instanceof GiftModel) {
                    // Binds the gift and starts a fresh run, then gives the button the same gift
                    // object the burst bean now holds.
                    prepareBurstBean((GiftModel) data);
                    GiftSendButton giftSendButton = this.sendButton;
                    if (giftSendButton != null) {
                        giftSendButton.setGiftModel(this.bottomData.burstsBean.giftBean);
                    }
                }
                break;
            }
            case SWITCH_PLATFORM: {
                Object data = giftEvent.data;
                if (data instanceof Integer) {
                    this.bottomData.platform = (Integer) data;
                }
                break;
            }
            case SWITCH_AUTHOR_TYPE: {
                GiftAuthorView giftAuthorView = this.authorView;
                if (giftAuthorView != null) {
                    GiftBottomData giftBottomData = this.bottomData;
                    // Picker modes: 3 for multi-member, 1 for PK platforms, 5 for party mode
                    // inside room mode, 4 for room mode, 2 for other party-room platforms and 0
                    // for the rest. The checks run in that order.
                    if (giftBottomData.multiMember) {
                        giftAuthorView.setMode(3);
                        break;
                    }
                    if (GiftBaseCache.isPkPlatform(giftBottomData.platform)) {
                        this.authorView.setMode(1);
                        break;
                    }
                    if (GiftBaseCache.isProomPlatform(this.bottomData.platform)) {
                        if (ProomStateGetter.isProomMode()) {
                            if (ProomStateGetter.isPartyMode()) {
                                this.authorView.setMode(5);
                                break;
                            }
                            this.authorView.setMode(4);
                            break;
                        }
                        this.authorView.setMode(2);
                        break;
                    }
                    this.authorView.setMode(0);
                }
                break;
            }
            case SET_MULTIMEMBER:
                // The payload is cast directly, so a non-Boolean throws and null throws while
                // being unboxed.
                this.bottomData.multiMember = (Boolean) giftEvent.data;
                break;
            case SET_REWARD_EXTRA:
                this.bottomData.rewardExtra = (String) giftEvent.data;
                break;
            case SET_SOURCE: {
                Object data = giftEvent.data;
                if (data instanceof Integer) {
                    this.bottomData.source = (Integer) data;
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.setSource(this.bottomData.source);
                    }
                }
                break;
            }
            case SET_LANDSCAPE: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    this.bottomData.landscape = (Boolean) data;
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.setLandscape(this.bottomData.landscape);
                    }
                }
                break;
            }
            case SET_VIDEO_LAND: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    this.bottomData.videoLand = (Boolean) data;
                }
                break;
            }
            case SET_RECEIVER_GIFT_AUTHOR: {
                Object data = giftEvent.data;
                // A null payload clears the receiver, an AuchorBean sets it, and any other type is
                // ignored.
                if (data == null) {
                    this.bottomData.receiver = null;
                }
                if (data instanceof AuchorBean) {
                    this.bottomData.receiver = (AuchorBean) data;
                }
                break;
            }
            case SET_FEED_ID: {
                Object data = giftEvent.data;
                if (data instanceof String) {
                    this.bottomData.feedId = (String) data;
                }
                break;
            }
            case SET_FEED_INFO: {
                Object data = giftEvent.data;
                if (data == null) {
                    this.bottomData.feed = null;
                }
                if (data instanceof BaseFocusFeed) {
                    this.bottomData.feed = (BaseFocusFeed) data;
                }
                break;
            }
            case SET_SUPPORT_3D_GIFT: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    this.bottomData.support3dGift = (Boolean) data;
                }
                break;
            }
            case SET_SUPPORT_VIRTUAL_GIFT: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    this.bottomData.supportVirtualGift = (Boolean) data;
                }
                break;
            }
            case SET_LIVE_AUTHOR: {
                Object data = giftEvent.data;
                if (data == null) {
                    this.bottomData.liveAuthor = null;
                }
                if (data instanceof AuchorBean) {
                    this.bottomData.liveAuthor = (AuchorBean) data;
                }
                break;
            }
            case SET_TJDOT: {
                Object data = giftEvent.data;
                if (data instanceof String) {
                    this.bottomData.tjdot = (String) data;
                }
                break;
            }
            case UPDATE_ACCOUNT: {
                LivingLog.info("giftsend", "UPDATE_ACCOUNT------from:" + giftEvent.from);
                // The send manager fetches the account again; the new balances come back through
                // onBalanceChanged.
                this.sendManager.updateAccount();
                GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                if (holder != null) {
                    holder.refresh();
                }
                break;
            }
            case BOTTOM_SWITCH_PAY_ICON_VISIBLE: {
                Object data = giftEvent.data;
                if (data instanceof Integer) {
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.setSwitchPayIconVisible((Integer) data);
                    }
                }
                break;
            }
            case BOTTOM_ACTIVITY_ICON_VISIBLE: {
                Object data = giftEvent.data;
                if (data instanceof Integer) {
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.setActivityIconVisible((Integer) data);
                    }
                }
                break;
            }
            case SET_SEND_BUTTON_ENABLE: {
                GiftSendButton giftSendButton = this.sendButton;
                if (giftSendButton == null) {
                    // Without a send button this returns from onGiftEvent straight away, which has
                    // the same effect as break here.
                    return;
                }
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    giftSendButton.setSendEnabled((Boolean) data);
                }
                break;
            }
            case CHANGE_SEND_VIEW: {
                GiftSendButton giftSendButton = this.sendButton;
                if (giftSendButton == null) {
                    return;
                }
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    // The repeat mode is remembered in sendViewChanged so that
                    // CHANGE_SEND_VIEW_ONCLICK_IM can turn it back on later.
                    giftSendButton.setRepeatMode((Boolean) data);
                    this.bottomData.sendViewChanged = (Boolean) giftEvent.data;
                }
                break;
            }
            case CHANGE_SEND_VIEW_ONCLICK_IM: {
                if (this.sendButton == null) {
                    return;
                }
                Object data = giftEvent.data;
                // Repeat mode comes back only when the payload is TRUE and CHANGE_SEND_VIEW turned
                // it on earlier.
                if (data instanceof Boolean && (Boolean) data && this.bottomData.sendViewChanged) {
                    this.sendButton.setRepeatMode(true);
                }
                break;
            }
            case SET_GIFT_EXTRA_TITLE: {
                Object data = giftEvent.data;
                // A non-bean payload, null included, clears the extra title from both the holder
                // and the state.
                if (data instanceof GiftExtraTitleBean) {
                    GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                    if (holder != null) {
                        holder.setExtraTitle((GiftExtraTitleBean) data);
                    }
                    this.bottomData.extraTitle = (GiftExtraTitleBean) giftEvent.data;
                    break;
                }
                GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                if (holder != null) {
                    holder.setExtraTitle(null);
                }
                this.bottomData.extraTitle = null;
                break;
            }
            case SET_CUSTOM_REPEAT_CONFIG: {
                GiftSendButton giftSendButton = this.sendButton;
                if (giftSendButton == null) {
                    return;
                }
                Object data = giftEvent.data;
                if (data instanceof List) {
                    // The list is kept on bottomData as well, because IM piling copies its first
                    // entry.
                    giftSendButton.setCustomRepeatConfig((List) data);
                    this.bottomData.customRepeatList = (List) giftEvent.data;
                    new StringBuilder().append("11111relative==").append(this.bottomData.customRepeatList.size());
                }
                break;
            }
            case SHOW_EXTRA_TITLE_GIFT_TIPS: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    updatePayBeanVisibility((Boolean) data);
                }
                break;
            }
            case SET_IS_PKING: {
                Object data = giftEvent.data;
                if (data instanceof Boolean) {
                    this.bottomData.isPking = (Boolean) data;
                }
                break;
            }
            case SET_PK_DATA: {
                PkGiftAuthorSelectData pkData = this.bottomData.pkSelectData;
                Object data = giftEvent.data;
                // Writes into the existing pkSelectData; onPkAuthorSelected and
                // RESET_PK_SELECT_USER are where this class creates that object.
                pkData.pkInfoBean = data != null ? (LinkPkGetPkInfoBean) data : null;
                break;
            }
            case CHECK_REPEAT_TIME_OVER:
                // The button is re-enabled only once the wait countdown has run out, and then only
                // as far as canSendPkFreeGift allows.
                if (this.bottomData.waitRemaining <= 0) {
                    GiftEventSubject giftEventSubject = this.eventSubject;
                    if (giftEventSubject != null) {
                        giftEventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "CHECK_REPEAT_TIME_OVER", canSendPkFreeGift()));
                    }
                }
                break;
            case DISMISS_ALL_DIALOG: {
                GiftSendManager giftSendManager = this.sendManager;
                if (giftSendManager != null) {
                    giftSendManager.dismissAllDialog();
                }
                break;
            }
            case UPDATE_CURRENT_VIRTUAL_BEAN: {
                Object data = giftEvent.data;
                if (data == null) {
                    this.bottomData.currentVirtualBean = null;
                }
                if (data instanceof VirtualCurrentBean) {
                    this.bottomData.currentVirtualBean = (VirtualCurrentBean) data;
                }
                break;
            }
            case CHANGE_PAY_TYPE: {
                GiftPayBeanViewLazyHolder holder = this.payBeanHolder;
                if (holder != null) {
                    holder.changePayType();
                }
                break;
            }
            case NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE:
                // Only landscape panels react: the panel hides and asks for the screen to leave
                // landscape.
                if (this.bottomData.landscape) {
                    GiftEventSubject giftEventSubject = this.eventSubject;
                    if (giftEventSubject != null) {
                        giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK"));
                        this.eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SWITCH_LAND_SCAPE_SCREEN,
                                "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK", Boolean.FALSE));
                    }
                }
                break;
            case RESET_GIFT_DATA:
                resetBottomData();
                break;
            case RESET_PK_SELECT_USER:
                resetPkSelectData();
                break;
            case SET_PROOM_ID:
                this.bottomData.proomId = (String) giftEvent.data;
                break;
            case UPDATE_SELECT_CATEGORY: {
                Object data = giftEvent.data;
                if (data instanceof Category) {
                    Category category = (Category) data;
                    String previousName = this.categoryName;
                    String name = category.name;
                    // The category click is reported only when the name changes, but the pay type
                    // is updated on every event.
                    if (!TextUtils.equals(previousName, name)) {
                        FinderEventsManager.reportCategoryClick(name);
                    }
                    this.categoryName = category.name;
                    updatePayType(category.category_type);
                }
                break;
            }
            case SET_MAX_REPEAT_COUNT: {
                // The burst view's limit follows the pay type in use: 909 in beike mode, otherwise
                // the current payment method.
                int payType = this.bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                long maxCount = this.bottomData.getMaxRepeatCount(payType);
                this.burstViewV2.setMaxRepeatCount(maxCount);
                break;
            }
            case NO_ENOUGH_HUAJIAODOU_BALANCE: {
                int payType;
                if (this.bottomData.beikeMode) {
                    payType = 909;
                } else {
                    payType = PaymentMethod.getCurrentMethod();
                }
                // Follows the same currency rule as onSendFailure's 2202 branch, and resets the
                // burst views once the message is shown.
                if (payType == 909) {
                    ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                    resetBurstViews();
                    break;
                }
                if (payType == 804) {
                    GiftSendManager giftSendManager = this.sendManager;
                    if (giftSendManager != null) {
                        giftSendManager.showNoVoucherDialog(getContext());
                        resetBurstViews();
                    }
                    break;
                }
                GiftSendManager giftSendManager = this.sendManager;
                if (giftSendManager != null) {
                    giftSendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                    resetBurstViews();
                }
                break;
            }
            case SET_LONG_CLICK_NUM: {
                Object data = giftEvent.data;
                if (data instanceof Long) {
                    // The long-press step is stored for the next buildSendParams and the view's
                    // long-click time goes back to zero.
                    this.bottomData.burstsBean.addRepeatNum = ((Long) data).intValue();
                    this.burstViewV2.setLongClickTime(0L);
                }
                break;
            }
            case RESET_TIMER: {
                // Restarts the countdown without sending, and applies the same throttle as
                // buildSendParams: a call inside repeatWaitTime takes one back from the count (not
                // below 1). Unlike there, lastSendTime is always moved forward.
                long interval = System.currentTimeMillis() - this.bottomData.burstsBean.lastSendTime;
                LogManager.getInstance().logTag("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + this.bottomData.burstsBean.repeatCount);
                if (!this.bottomData.burstsBean.giftBean.isPKFreeGift() && !GiftBaseCache.isFeedPlatform(this.bottomData.platform)) {
                    startRepeatCountdown(true);
                } else {
                    startRepeatCountdown(false);
                }
                if (interval < (long) (this.bottomData.repeatWaitTime * 1000.0F)) {
                    LogManager.getInstance().logTag("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                    if (repeatSendIndex % 20 == 1) {
                        ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.send_too_fast_tips));
                    }
                    GiftBurstsBean giftBurstsBean = this.bottomData.burstsBean;
                    int repeatCount = giftBurstsBean.repeatCount;
                    if (repeatCount > 1) {
                        giftBurstsBean.repeatCount = repeatCount - 1;
                    }
                }
                this.bottomData.burstsBean.lastSendTime = System.currentTimeMillis();
                break;
            }
            case SET_REQ_FPS: {
                Object data = giftEvent.data;
                // Only positive frame rates reach the burst view.
                if (data instanceof Integer && ((Integer) data).intValue() > 0) {
                    this.burstViewV2.setReqFps((Integer) giftEvent.data);
                }
                break;
            }
            case REPEAT_LONG_CLICK_LISTENER:
                // Long press and touch relay work only on the portrait burst view, and the long
                // press only while it is visible.
                if (!isLandscapePlatform() && this.burstViewV2.getVisibility() == 0) {
                    this.burstViewV2.playClickAnimation();
                    GiftBurstViewV2 giftBurstViewV2 = this.burstViewV2;
                    giftBurstViewV2.startLongClick(giftBurstViewV2.getLongClickInterval());
                }
                break;
            case REPEAT_TOUCH_EVENT_LISTENER:
                if (!isLandscapePlatform()) {
                    Object data = giftEvent.data;
                    if (data instanceof MotionEvent) {
                        MotionEvent motionEvent = (MotionEvent) data;
                        this.burstViewV2.onRepeatTouchEvent(motionEvent);
                    }
                }
                break;
            case SET_LIVE_COMMON_EVENT_DATA: {
                Object data = giftEvent.data;
                if (data == null) {
                    this.bottomData.commonEventData = null;
                }
                if (data instanceof LiveRoomCommonEventData) {
                    this.bottomData.commonEventData = (LiveRoomCommonEventData) data;
                }
                break;
            }
            case REPEAT_END_REPORT_EVENT: {
                new StringBuilder().append("giftEventData: ").append(giftEvent.data).append(",....")
                        .append(giftEvent.data instanceof HashMap);
                Object data = giftEvent.data;
                // Only map payloads are reported; reportRepeatGiftEnd then casts them to HashMap.
                if (data != null && data instanceof Map) {
                    reportRepeatGiftEnd(data);
                }
                break;
            }
            default:
                break;
        }
    }

    public boolean isMultiMember() {
        return bottomData.multiMember;
    }

    /**
     * Releases in order: the party-room listener reference, the picker and the send manager, then
     * the forced end of the repeat run and finally the vote texture.
     */
    public void destroy() {
        proomViewListener = null;
        GiftAuthorView giftAuthorView = this.authorView;
        if (giftAuthorView != null) {
            giftAuthorView.release();
        }
        GiftSendManager giftSendManager = this.sendManager;
        if (giftSendManager != null) {
            giftSendManager.release();
        }
        // The repeat run ends now, not when a timer that outlives the view fires: its end and the
        // pending IM clicks still go out, after release so that release does not cancel them.
        cancelRepeatTimer();
        VoteTexture texture = this.voteTexture;
        if (texture != null) {
            texture.release();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Once the activity is finishing, every queued message is dropped, which also stops the
        // 600 countdown from rescheduling.
        if (isActivityFinishing()) {
            return;
        }
        int what = message.what;
        if (what != 1) {
            if (what != 2) {
                if (what == 600) {
                    // Each tick shows the seconds left and reschedules itself 1000 ms later: with
                    // 3 remaining it shows 3, 2 and 1, and at 0 it restores the send text and the
                    // PK-free-aware enable state.
                    if (this.bottomData.waitRemaining > 0) {
                        sendButton.setSendEnabled(false);
                        sendButton.setSendText(this.bottomData.waitRemaining + StringUtils.getString(R.string.wait_seconds_suffix));
                        this.bottomData.waitRemaining--;
                        handler.sendEmptyMessageDelayed(600, 1000L);
                    } else {
                        sendButton.setSendEnabled(canSendPkFreeGift());
                        sendButton.setSendText(StringUtils.getString(R.string.send_gift_button));
                        handler.removeMessages(600);
                    }
                }
            } else {
                // Message 2 shows the vote texture with the selected gift's icon over the burst
                // view; funny-repeat gifts in portrait post their click event instead.
                handler.removeMessages(2);
                GiftBottomData giftBottomData = this.bottomData;
                if (giftBottomData != null) {
                    GiftModel giftModel = giftBottomData.selectedGift;
                    if (giftModel != null) {
                        if (giftModel.isFunnyRepeatGift() && !this.bottomData.landscape) {
                            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.FUNNY_REPEAT_CLICK, "clickrepeat"));
                            return;
                        }
                        GiftBottomData giftBottomData1 = this.bottomData;
                        if (giftBottomData1.selectedGift.icon != null) {
                            voteTexture.setLandscape(giftBottomData1.landscape);
                            voteTexture.setVisibility(0);
                            voteTexture.startVote(this.bottomData.selectedGift.icon, burstViewV2);
                        }
                    }
                }
            }
        } else {
            handler.removeMessages(1);
            burstViewV2.playClickAnimation();
        }
    }

    void resendLastGift() {
        // Rebinds the selected gift to the burst bean, which finishes the current run and starts a
        // new one with a new repeat id.
        prepareBurstBean(bottomData.selectedGift);
    }

    void resetSendButton() {
        // The timer is cancelled first so that its onFinish still sees the run's state; the state
        // is then cleared, the button disabled and any pending IM pile sent.
        cancelRepeatTimer();
        bottomData.clearSendState();
        sendButton.setSendEnabled(false);
        flushPendingRepeatBean();
    }

    /**
     * Send-together path: it builds a bare GiftModel from the chat gift (id, amount, subtype and
     * its own or related property), prices the display amount with the buff, and sends to one
     * multi-PK author with pay type 517 and empty parameters.
     */
    public void sendMultipkGiftForSendTogether(ChatGift chatGift, AuchorBean auchorBean, MultipkGiftAuthorData multipkGiftAuthorData) {
        LogManager.getInstance().logTag("sendTogether", "sendMultiPkGiftForSendTogether");
        if (multipkGiftAuthorData == null) {
            LogManager.getInstance().logTag("sendTogether", "sendMultiPkGiftForSendTogether multiPkGiftAuthorData is null");
            return;
        }
        if (chatGift != null && chatGift.mGiftBean != null) {
            GiftModel giftModel = new GiftModel();
            GiftBean giftBean = chatGift.mGiftBean;
            giftModel.giftid = giftBean.giftid;
            giftModel.amount = giftBean.amount;
            giftModel.subtype = giftBean.subtype;
            GiftPropertyBean property = giftBean.property;
            if (property != null) {
                giftModel.property = property.toPropertyModel();
            } else {
                GiftRelativeInfo relativeInfo = giftBean.relativeInfo;
                if (relativeInfo != null) {
                    GiftPropertyBean relativeProperty = relativeInfo.property;
                    if (relativeProperty != null) {
                        giftModel.property = relativeProperty.toPropertyModel();
                    }
                }
            }
            BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
            giftModel.setDisplayAmount(buffGiftManager.hasBuff("price") ? (long) Math.ceil(giftModel.amount * buffGiftManager.getBuffRatio("price"))
                    : giftModel.amount);
            // auchorBean must be non-null here; its uid picks the feature level from the author
            // list, where the first match wins.
            String uid = auchorBean.getUid();
            MultipkGiftAuthorSelectData selectData = new MultipkGiftAuthorSelectData();
            selectData.setLinkRoomId(multipkGiftAuthorData.linkRoomId);
            selectData.setAuthorArray(multipkGiftAuthorData.authorArray);
            List<AuchorBean> userList = multipkGiftAuthorData.userList;
            if (userList != null) {
                for (AuchorBean user : userList) {
                    if (TextUtils.equals(user.getUid(), uid)) {
                        selectData.setFeatureLevel(user.feature_level);
                        break;
                    }
                }
            }
            GiftBottomData giftBottomData = this.bottomData;
            this.sendManager.sendMultipkGift(giftModel, giftBottomData.platform, giftBottomData.feedId, new JSONObject(), false, uid, selectData, 517, this.bottomData.tjdot, false, this.bottomData.rewardExtra, this.bottomData.getReceiverUids());
            return;
        }
        LogManager.getInstance().logTag("sendTogether", "sendMultiPkGiftForSendTogether chatGift or mGiftBean is null");
    }

    @Override
    public void onClick(View view) {
        // Click handler for the landscape burst view: it sends with no custom repeat and restarts
        // the pulse animation, since clearAnimation lets a fast second click start over.
        if (view.getId() == R.id.circle_burst_view) {
            LogManager.getInstance().logTag("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            boolean landscape = bottomData.landscape;
            clickSendGift(null);
            view.clearAnimation();
            view.startAnimation(this.scaleAnimation);
        }
    }

    /**
     * Send-together for a single receiver: it builds the same bare GiftModel and sends with pay
     * type 517, passing only the party-room id when one is set.
     */
    public void sendNormalGiftForSendTogether(ChatGift chatGift, AuchorBean auchorBean) {
        LogManager.getInstance().logTag("sendTogether", "sendNormalGiftForSendTogether");
        if (chatGift != null && chatGift.mGiftBean != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(this.bottomData.proomId)) {
                    jsonObject.put("proomid", this.bottomData.proomId);
                }
            } catch (Exception e) {
            }
            GiftModel giftModel = new GiftModel();
            GiftBean giftBean = chatGift.mGiftBean;
            giftModel.giftid = giftBean.giftid;
            giftModel.amount = giftBean.amount;
            giftModel.subtype = giftBean.subtype;
            GiftPropertyBean property = giftBean.property;
            if (property != null) {
                giftModel.property = property.toPropertyModel();
            } else {
                GiftRelativeInfo relativeInfo = giftBean.relativeInfo;
                if (relativeInfo != null) {
                    GiftPropertyBean relativeProperty = relativeInfo.property;
                    if (relativeProperty != null) {
                        giftModel.property = relativeProperty.toPropertyModel();
                    }
                }
            }
            BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
            giftModel.setDisplayAmount(buffGiftManager.hasBuff("price") ? (long) Math.ceil(giftModel.amount * buffGiftManager.getBuffRatio("price"))
                    : giftModel.amount);
            GiftBottomData giftBottomData = this.bottomData;
            this.sendManager.sendGift(giftModel, giftBottomData.platform, auchorBean, giftBottomData.feedId, jsonObject, 517, giftBottomData.tjdot, false, giftBottomData.rewardExtra);
            return;
        }
        LogManager.getInstance().logTag("sendTogether", "sendNormalGiftForSendTogether chatGift or mGiftBean is null");
    }

    public void sendPkGiftForSendTogether(ChatGift chatGift, LinkPkGetPkInfoBean linkPkGetPkInfoBean) {
        LogManager.getInstance().logTag("sendTogether", "sendPKGiftForSendTogether");
        if (linkPkGetPkInfoBean == null) {
            LogManager.getInstance().logTag("sendTogether", "sendPKGiftForSendTogether linkPkGetPkInfoBean is null");
            return;
        }
        if (chatGift != null && chatGift.mGiftBean != null) {
            GiftModel giftModel = new GiftModel();
            GiftBean giftBean = chatGift.mGiftBean;
            giftModel.giftid = giftBean.giftid;
            giftModel.amount = giftBean.amount;
            giftModel.subtype = giftBean.subtype;
            GiftPropertyBean property = giftBean.property;
            if (property != null) {
                giftModel.property = property.toPropertyModel();
            } else {
                GiftRelativeInfo relativeInfo = giftBean.relativeInfo;
                if (relativeInfo != null) {
                    GiftPropertyBean relativeProperty = relativeInfo.property;
                    if (relativeProperty != null) {
                        giftModel.property = relativeProperty.toPropertyModel();
                    }
                }
            }
            BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
            giftModel.setDisplayAmount(buffGiftManager.hasBuff("price") ? (long) Math.ceil(giftModel.amount * buffGiftManager.getBuffRatio("price"))
                    : giftModel.amount);
            // Sends only when the PK info carries a PK id; the official flag and sponsor are taken
            // from the passed bean, not from bottomData.
            if (!TextUtils.isEmpty(linkPkGetPkInfoBean.getPkid())) {
                GiftBottomData giftBottomData = this.bottomData;
                this.sendManager.sendPkGift(giftModel, giftBottomData.platform, giftBottomData.feedId, new JSONObject(), linkPkGetPkInfoBean.getPkid(), this.bottomData.liveAuthor, linkPkGetPkInfoBean, linkPkGetPkInfoBean.isOfficial(), linkPkGetPkInfoBean.getSponsor(), 517, this.bottomData.tjdot, false, this.bottomData.rewardExtra, false, null, this.bottomData.getReceiverUids());
            }
            return;
        }
        LogManager.getInstance().logTag("sendTogether", "sendPKGiftForSendTogether chatGift or mGiftBean is null");
    }

    public void setLinkMembersListener(GetLinkMembersListener getLinkMembersListener) {
        GiftSendManager giftSendManager = this.sendManager;
        if (giftSendManager != null) {
            giftSendManager.setGetLinkMembersListener(getLinkMembersListener);
        }
    }

    public void setBottomListener(GiftBottomListener giftBottomListener) {
        bottomListener = giftBottomListener;
    }

    public void setProomViewListener(ProomGiftViewListener proomGiftViewListener) {
        this.proomViewListener = proomGiftViewListener;
    }

    /**
     * Offers to resend only when the burst gift has a name and its real amount × receivers fits
     * the wallet balance: amount 50 for 3 receivers is 150, which a balance of 120 cannot cover,
     * so no dialog shows.
     */
    public void showResendGiftDialog() {
        GiftBottomData giftBottomData = this.bottomData;
        GiftBurstsBean giftBurstsBean;
        GiftModel giftBean;
        String giftName;
        boolean notEnough;
        if (giftBottomData != null && (giftBurstsBean = giftBottomData.burstsBean) != null && (giftBean = giftBurstsBean.giftBean) != null) {
            giftName = giftBean.giftname;
            notEnough = giftBean.getRealAmount() * this.bottomData.getReceiverCount() > MyWalletCache.getBalance();
        } else {
            giftName = null;
            notEnough = false;
        }
        if (!TextUtils.isEmpty(giftName) && !notEnough) {
            new StringBuilder().append("showNoEnoughBraleFenDialog showResendGiftDialog giftName:").append(giftName);
            (resendDialog = new CustomDialogNew(getContext())).setCanceledOnTouchOutside(false);
            resendDialog.setTitleText(StringUtils.getString(R.string.resend_gift_title));
            resendDialog.setContentText(StringUtils.getString(R.string.resend_gift_content, giftName));
            resendDialog.setOkText(StringUtils.getString(R.string.resend_gift_ok));
            resendDialog.setDismissListener(new WeakResendGiftDialogDismissListener(this, pendingCustomRepeat));
            resendDialog.show();
        }
    }

    /**
     * Holds the view through a WeakReference so the dialog does not keep it reachable; once the
     * view is collected, OK does nothing.
     */
    private static class WeakResendGiftDialogDismissListener extends CustomDialogNew.DismissListener {
        private WeakReference<GiftBottomView> viewRef;
        private GiftCustomRepeatBean customRepeatBean;

        public WeakResendGiftDialogDismissListener(GiftBottomView giftBottomView, GiftCustomRepeatBean giftCustomRepeatBean) {
            viewRef = new WeakReference<>(giftBottomView);
            this.customRepeatBean = giftCustomRepeatBean;
        }

        @Override
        public void onCLickOk() {
            // OK repeats the full clickSendGift path with the stored custom repeat, so every check
            // and the balance test run again.
            if (this.viewRef != null && this.viewRef.get() != null) {
                this.viewRef.get().clickSendGift(customRepeatBean);
            }
        }

        @Override
        public void Trigger(Object obj) {
        }

        @Override
        public void onClickCancel() {
        }
    }

    /**
     * Supplies the request id and the watch time that go with each send report.
     */
    public interface GiftBottomListener {
        String getRequestId();

        long getWatchTime();
    }
}
