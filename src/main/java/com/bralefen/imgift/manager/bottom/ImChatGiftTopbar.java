/*
 * Implements the gift send bar of the IM chat gift panel: it inflates the send button, the burst
 * (repeat) views, the balance view and the receiver picker, and keeps all send state in one
 * GiftBottomData object. Configuration and commands arrive as GiftEvents from the subject given to
 * bindEventSubject, and the bar posts events back to that subject. A tap runs sendGift, which
 * validates the selection and previews the price against the cached balance. It then either sends
 * at once or, for repeatable IM gifts, counts taps into customRepeatBean while a CountDownTimer
 * window runs; the count goes out as one custom repeat when the window ends, is cancelled or the
 * bar is reset. Results come back through sendListener, which updates balances, rolls back counts
 * on failure and starts the wait_time countdown driven by handler message 600.
 */
package com.bralefen.imgift.manager.bottom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftBurstViewV2;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.bottom.GiftErrorJumpHelperKt;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.giftnew.data.GiftBottomData;
import com.bralefen.giftnew.data.wrapper.WrapperGiftCustomRepeatData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftQueueTipsData;
import com.bralefen.giftnew.manager.authorlist.GiftAuthorView;
import com.bralefen.imgift.view.ImChatGiftPayBeanView;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.newimchat.repeatgift.send.ImChatViewSendRePeatGiftManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.VoteTexture;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.NobleInvisibleHelper;
import com.qihoo.qchat.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * IM礼物bar
 */
public class ImChatGiftTopbar extends RelativeLayout implements View.OnClickListener, GiftEventObserver, WeakHandler.IHandler {
    /**
     * Performs the network sends and shows the balance dialogs. Its listeners are set in initViews
     * and its subject in bindEventSubject. Its repeatFinishMap records which repeat ids were
     * already finished.
     */
    public GiftSendManager sendManager = new GiftSendManager();
    /**
     * Null until bindEventSubject runs. Most posts check for null, but setReceiverAuthor,
     * notifyFunnyRepeatOver and the handler's message 2 path use it directly, so the subject must
     * be bound before those run.
     */
    public GiftEventSubject eventSubject;

    /**
     * Holds the send state: selected gift, receiver, platform, burst counters, wait times and pay
     * mode. RESET_GIFT_DATA replaces it with a fresh instance, so a reference to it kept elsewhere
     * can go stale.
     */
    private GiftBottomData bottomData = new GiftBottomData();//礼物数据源
    private GiftAuthorView authorView;
    private ViewGroup groupGiftAuthorContainer;
    private TextView groupGiftAuthorLabel;
    private ImageView groupGiftAuthorAvatar;
    private TextView groupGiftAuthorName;
    private ImageView groupGiftIcon;
    private TextView anonymouseLabel;
    public GiftSendButton sendButton;
    public GiftBurstView burstView;//连发点击区域
    public GiftBurstViewV2 burstViewV2;//连发点击区域
    private VoteTexture voteTexture;
    /**
     * Repeat window timer created by startRepeatTimer. It is null when no window is open, which
     * tells cancelRepeatTimer there is nothing to finish.
     */
    public CountDownTimer repeatTimer = null;//连发计时器
    public Animation scaleAnimation = null;//点击缩放动画
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. It carries message 1 (stop
     * long click), message 2 (start the long-press vote animation) and message 600 (the one-second
     * wait countdown tick).
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    //最近一次连发的连发id
    private String lastRepeatId;
    /**
     * Host callbacks. Without a listener, platform 31 sends stop early because the group IM
     * message cannot be built.
     */
    private GiftTopbarListener topbarListener;
    /**
     * The last bean passed to sendGift, kept so that OK in the resend dialog replays the same
     * send.
     */
    private GiftCustomRepeatBean pendingRepeatBean;
    /**
     * Tap batch for repeatable IM gifts. sendGift creates it with number 1 and adds one on each
     * later tap, and sendCustomRepeatGift sends it and sets it back to null. RESET_GIFT_DATA does
     * not clear it.
     */
    public GiftCustomRepeatBean customRepeatBean;

    public ImChatGiftTopbar(Context context, AttributeSet attrs) {
        // Delegates with a zero default style, so all setup happens in the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public ImChatGiftTopbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are inflated and wired here, before any event subject exists; bindEventSubject
        // must follow before events can flow either way.
        initViews(context);
    }

    /**
     * Implemented by the chat host. It opens the receiver picker, builds the IM message that
     * carries a platform 31 gift, and is told about receiver changes and successful group sends.
     */
    public interface GiftTopbarListener {
        void onChooseReceiveClicked();

        void onSendGroupGiftSuccess(Message message);

        Message generateGiftMessage(AuchorBean auchorBean, GiftModel gift);

        void onChangeGiftReceiveAuthor(AuchorBean auchorBean);
    }

    /**
     * 构建自定义礼物发送的json对象
     *
     * @param customRepeatBean 自定义连发对象
     * @return 自定义连发json
     */
    private JSONObject buildCustomRepeatJson(GiftCustomRepeatBean customRepeatBean) throws Exception {
        // Returns null for a null bean. Otherwise it returns the bean's own JSON, unless a
        // first-send discount is active for the current burst gift. In that case a copy gets its
        // amount from the discount total for the bean's number, so the caller's bean keeps its
        // original amount.
        GiftModel giftBean = null;
        if (customRepeatBean == null) {
            return null;
        }
        if (bottomData != null && bottomData.burstsBean != null) {
            giftBean = bottomData.burstsBean.giftBean;
        }
        if (giftBean != null) {
            if (FirstSendGiftDiscountManager.INSTANCE.getActiveItem(giftBean.giftid) != null) {
                GiftCustomRepeatBean tmpBean = new GiftCustomRepeatBean();
                tmpBean.cloneOwner(customRepeatBean);
                tmpBean.amount = FirstSendGiftDiscountManager.INSTANCE.getTotalAmount(giftBean, customRepeatBean.number);
                return tmpBean.toJsonObject();
            }
        }

        return customRepeatBean.toJsonObject();
    }

    /**
     * 更新礼物连发数据
     *
     * @param giftModel 礼物对象
     */
    private void prepareBurst(GiftModel giftModel) {
        // If a window is open, cancelling first runs the timer's onFinish. That flushes any
        // pending tap batch for the previous gift before the burst fields are overwritten.
        cancelRepeatTimer();
        //礼物id
        bottomData.burstsBean.giftid = giftModel.giftid;
        bottomData.burstsBean.giftBean = giftModel;
        // quanmaiSize stores how many receivers the gift goes to. The gift model itself is
        // modified, because giftBean holds the same reference that was passed in.
        bottomData.burstsBean.giftBean.quanmaiSize = getReceiverCount();
        //礼物连发ID
        bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getReceiverUids(), bottomData.feedId);
        //礼物连发数量
        bottomData.burstsBean.repeatCount = 0;
        //最后连发时间
        bottomData.burstsBean.lastSendTime = 0;
    }

    /**
     * 生成礼物连发id
     *
     * @param receiverUids 接收者id
     * @param feedId       feed id
     * @return 连发id
     */
    private String generateRepeatId(String receiverUids, String feedId) {
        // Builds '@' + user id + receiver uids + feed id + current millis + four random digits.
        // For example, user 7, receivers '8', feed '9', millis 1000 and digits 0, 3, 7, 4 give
        // '@78910000374'. The millis and the digits make the ids of separate bursts differ even
        // for the same receiver and feed.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Math.random() lies in [0,1), so each digit is 0 to 9.
            int val = (int) (Math.random() * 10.0);
            sb.append(val);
        }
        return "@" + UserUtilsLite.getUserId() + receiverUids + feedId + System.currentTimeMillis() + sb.toString();
    }

    private Context getHostContext() {
        return getContext();
    }

    public AuchorBean getReceiverAuthor() {
        return bottomData.receiver;
    }

    private String getReceiverUid() {
        // Gives an empty string when no receiver is selected, so group sends pass "" rather than
        // null.
        return bottomData.receiver == null ? "" : bottomData.receiver.getUid();
    }

    public int getReceiverCount() {
        return bottomData.getReceiverCount();
    }

    private boolean checkFunnyGiftBalance(int repeatCount, int sendCount) {
        // Prices a funny repeat gift and compares the price with the balance of the active pay
        // mode. On a shortage it shows the matching prompt, resets the send views and returns
        // false, so buildSendJson aborts the tap.
        boolean result = true;
        int receiverSize = getReceiverCount();
        // A zero or negative receiver count is treated as one receiver, so the price cannot drop
        // to zero this way.
        if (receiverSize <= 0) {
            receiverSize = 1;
        }
        // For example, a funny price of 20 at this repeat count, a sendCount of 2 and 3 receivers
        // give a tempPay of 120. tempPay is written onto the gift model and stays set after the
        // check.
        bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getFunnyPrice(repeatCount) * sendCount * receiverSize;
        LogManager.getInstance().writeLog("giftsend", "funny-gift:" + bottomData.burstsBean.giftBean.giftname + ",tempPay：" + bottomData.burstsBean.giftBean.tempPay + ",receiverSize：" + receiverSize + ",repeatCount：" + repeatCount + ",addRepeatNum：" + sendCount);
        // beikeMode takes priority over PaymentMethod: with the beike tab selected, the beike
        // balance is checked whatever the current payment method is.
        if (bottomData.beikeMode) {//贝壳余额
            // A negative cached balance blocks the send, and so does a price above the balance.
            boolean shouldInterrupts = !(payBeanView.getGiftBeanBalance() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getGiftBeanBalance());
            LogManager.getInstance().writeLog("giftsend", "funny-beike getTempBalanceBeiKe:" + payBeanView.getGiftBeanBalance());
            if (shouldInterrupts) {
                result = false;
                ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                LogManager.getInstance().writeLog("giftsend", "funny-" + "贝壳 gift send preview result tempPay = " + bottomData.burstsBean.giftBean.tempPay + " - tempBalanceBeiKe=" + payBeanView.getGiftBeanBalance());
                resetSendViews();
            }
        } else {
            //预览判断
            if (PaymentMethod.isVoucher()) {
                boolean shouldInterrupt = !(payBeanView.getNobleBeans() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getNobleBeans());
                LogManager.getInstance().writeLog("giftsend", "funny-Voucher tempBalanceBraleFenVoucher:" + payBeanView.getNobleBeans());
                // In this branch and in the lucky dou branch, a null sendManager leaves result
                // true, so the send goes on.
                if (shouldInterrupt && sendManager != null) {
                    result = false;
                    sendManager.showNoVoucherDialog(getContext());
                    resetSendViews();
                }
            } else if (PaymentMethod.isLuckyDou()) {
                boolean shouldInterrupt = !(payBeanView.getLuckyDouBalance() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getLuckyDouBalance());
                if (shouldInterrupt && sendManager != null) {
                    result = false;
                    ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(com.bralefen.utils.R.string.lucky_dou_not_enough));
                    resetSendViews();
                }
            } else {
                // Wallet coins are checked when neither voucher nor lucky dou is the current
                // method.
                boolean shouldInterrupt = !(payBeanView.getWalletCoins() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getWalletCoins());
                if (shouldInterrupt) {
                    LogManager.getInstance().writeLog("giftsend", "funny-huajiaodou tempBalance=" + payBeanView.getWalletCoins());
                    if (sendManager != null) {
                        result = false;
                        sendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                        resetSendViews();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 初始化布局
     *
     * @param context 上下文
     */
    private void initViews(Context context) {
        // The layout is inflated with this view as parent, so every findViewById below looks
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_im_chat_gift_topbar, this);

        //圆形 点击连击
        burstView = (GiftBurstView) findViewById(R.id.circle_burst_view);
        burstView.setOnClickListener(this);
        // The burst views and the send button start fully transparent; setAlpha(0) hides them
        // while keeping them in the layout.
        burstView.setAlpha(0);

        burstViewV2 = (GiftBurstViewV2) findViewById(R.id.burst_view_v2);
        burstViewV2.setListener(burstListener);
        burstViewV2.setAlpha(0);

        voteTexture = (VoteTexture) findViewById(R.id.vote_texture);
        sendButton = (GiftSendButton) findViewById(R.id.send_button);
        sendButton.setSendClickListener(sendButtonListener);
        // Stays disabled until a gift is selected and sending is enabled, through
        // SET_SEND_BUTTON_ENABLE or the send callbacks.
        sendButton.setSendEnabled(false);
        sendButton.setAlpha(0);

        authorView = (GiftAuthorView) findViewById(R.id.gift_author_view);
        payBeanView = (ImChatGiftPayBeanView) findViewById(R.id.pay_bean_view);
        payBeanView.setListener(payBeanListener);
        // Pay mode 1 is only the starting value; SET_SOURCE later replaces it with the source id.
        payBeanView.setPayMode(1);

        groupGiftAuthorContainer = (ViewGroup) findViewById(R.id.receiver_container);
        groupGiftAuthorContainer.setOnClickListener(this);
        groupGiftAuthorLabel = (TextView) findViewById(R.id.receiver_label);
        groupGiftAuthorLabel.setVisibility(View.GONE);
        groupGiftAuthorAvatar = (ImageView) findViewById(R.id.receiver_avatar);
        groupGiftAuthorAvatar.setVisibility(View.GONE);
        groupGiftAuthorName = (TextView) findViewById(R.id.receiver_name);
        groupGiftIcon = (ImageView) findViewById(R.id.group_gift_icon);

        anonymouseLabel = (TextView) findViewById(R.id.anonymous_label);
        anonymouseLabel.setVisibility(View.GONE);
        anonymouseLabel.setOnClickListener(this);

        //点击缩放动画
        scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设定插值器
        scaleAnimation.setInterpolator(new CycleInterpolator(1));
        // 动画时间
        scaleAnimation.setDuration(260);

        // The listener fields are set by their initialisers before the constructor body runs, so
        // they are already non-null here.
        sendManager.setOnSendListener(sendListener);
        sendManager.setOnBalanceListener(balanceListener);
        // Created here rather than at its declaration; bindEventSubject relies on it being
        // non-null.
        repeatGiftManager = new ImChatViewSendRePeatGiftManager();
    }

    private boolean isActivityFinishing() {
        // Treats a missing context as finishing. Otherwise the context is cast to Activity, so the
        // view must be inflated with an Activity context.
        if (getContext() == null) {
            return true;
        }
        if (((Activity) getContext()).isFinishing()) {
            return true;
        }
        return false;
    }

    private boolean isCircleBurstMode() {
        // Always returns true. Every circle-or-V2 choice in this class therefore takes the circle
        // path: burstView shows the countdown, and the timer does not post messages 1 and 2.
        return true;
    }

    private boolean hasNoReceiver() {
        // True only on a group platform with no receiver picked; it keeps the send button from
        // being re-enabled until a receiver exists.
        return GiftBaseCache.isGroupPlatform(bottomData.platform) && bottomData.receiver == null;
    }

    private void showGiftScheme(ChatGift chatGift, GiftModel gift, JSONObject results) {
        // Starts from the gift's scheme URL. When the server result is present, it appends time
        // and ts_id from that result, plus either allSeat=1 or selectedAuthor=<uid>, depending on
        // the receiver's quanmaiType.
        String url = gift.property.scheme;
        if (results != null) {
            try {
                String time = results.optString("time");
                JSONObject dataObject = results.optJSONObject("data");
                String ts_id = "";
                if (dataObject != null) {
                    ts_id = dataObject.optString("ts_id");
                }
                Map<String, String> params = new HashMap<>();
                // Empty values are skipped, so the URL never gets blank parameters.
                if (!TextUtils.isEmpty(time)) {
                    params.put("time", time);
                }
                if (!TextUtils.isEmpty(ts_id)) {
                    params.put("ts_id", ts_id);
                }
                AuchorBean mReceiver = chatGift.mReceiver;
                // Parameters are appended only when a receiver is set; with no receiver the plain
                // scheme opens. For example, time '12', ts_id 'a' and a receiver 'u1' without
                // quanmaiType add time=12, ts_id=a and selectedAuthor=u1.
                if (mReceiver != null) {
                    //标记全麦或者点名
                    int allSeat = mReceiver.quanmaiType ? 1 : 0;
                    if (allSeat != 0) {
                        params.put("allSeat", String.valueOf(allSeat));
                    }
                    if (!mReceiver.quanmaiType) {
                        params.put("selectedAuthor", mReceiver.getUid());
                    }
                    url = JumpUtils.H5Inner.appendParams(url, params);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // transparent and ratio are read back from the final URL. ratio defaults to 0.5; a value
        // such as '0.7' overrides it, and a value that cannot be parsed keeps 0.5.
        boolean transparent = uri.getBooleanQueryParameter("transparent", false);
        String ratioUrl = uri.getQueryParameter("ratio");
        float ratio = 0.5f;
        if (!TextUtils.isEmpty(ratioUrl)) {
            try {
                ratio = Float.parseFloat(ratioUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JumpUtils.SubscriptH5Inner inner = JumpUtils.SubscriptH5Inner.create(url);
        // liveAuthor must have been set through SET_LIVE_AUTHOR before a scheme gift succeeds,
        // because its uid is read without a null check.
        inner.setLiveId(bottomData.feedId).setAuthorId(bottomData.liveAuthor.getUid());
        inner.setLandscape(DisplayUtils.isLandscape());
        inner.setHideTitle(DisplayUtils.isLandscape());
        // This later call sets hideTitle to true whatever the orientation.
        inner.setHideTitle(true);
        inner.setFromGift(true);
        inner.setDialogRatio(ratio);
        inner.setTransparent(transparent);
        inner.start();
    }

    private void onGiftSendSuccess(int err, ChatGift chatGift, GiftModel gift, JSONObject results, JSONObject param) {
        // The queue tip flags come from the params that were sent. The third argument is true
        // unless custom was 1, and the fourth is true whenever a customRepeat object was sent.
        if (eventSubject != null) {
            boolean custom = false;
            boolean customRepeat = false;
            try {
                if (param != null) {
                    custom = param.optInt("custom") == 1;
                    customRepeat = param.has("customRepeat");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS, "performGiftAnim", new WrapperSendGiftQueueTipsData(gift, chatGift, !custom, customRepeat)));
        }

        // Read before the branch below, so that startRepeatCountdown sees the wait_time this
        // response carries.
        parseWaitTime(gift, results);
        // Repeatable gifts keep the panel open for more taps. For the other gifts, a showing panel
        // is asked to hide after a delay, unless the gift is a label gift.
        if (!gift.isSupportRepeatSendGift()) {
            if (bottomData.giftViewShowing && !gift.isLabalGift()) {
                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW_DELAY, "performGiftAnim"));
                }
            }
            //不能连发的礼物需要计时
            if (gift.isGift()) {
                //开始等待计时
                startRepeatCountdown();
            }

        }
    }

    /**
     * Hides the pay indicator, dismisses the receiver list, and pauses the send manager and the
     * vote texture. onResume refreshes the author view and resumes the other two.
     */
    public void onPause() {
        setPayViewVisible(false);
        if (authorView != null) {
            authorView.dismiss();
        }

        if (sendManager != null) {
            sendManager.onPause();
        }
        if (voteTexture != null) {
            voteTexture.onPause();
        }
    }

    public void onResume() {
        if (authorView != null) {
            authorView.refresh();
        }
        if (sendManager != null) {
            sendManager.onResume();
        }
        if (voteTexture != null) {
            voteTexture.onResume();
        }
    }

    /**
     * Does the same as tapping the receiver container in onClick, for callers outside the view.
     */
    public void performChooseReceive() {
        if (topbarListener != null) {
            topbarListener.onChooseReceiveClicked();
        }
    }

    public void onPayPrepare() {
        // Reloads the wallet asynchronously. It runs after each successful send, so the displayed
        // balances follow the server.
        payBeanView.loadWalletAsync();
    }

    public void setTopbarListener(GiftTopbarListener topbarListener) {
        this.topbarListener = topbarListener;
    }

    private void resetBottomData() {
        // Replaces the whole state object, dropping the receiver, platform, burst counters and
        // wait times. customRepeatBean and the running timer are fields of the view and are not
        // touched.
        bottomData = new GiftBottomData();
    }

    void prepareCurrentGiftBurst() {
        // Starts a fresh burst for the currently selected gift; sendGift calls it after flushing
        // part of a batch when the balance runs short.
        prepareBurst(bottomData.selectedGift);
    }

    void resetSendState() {
        // Cancelling first lets onFinish flush the batch while the old burst state is still in
        // place. clearSendState then wipes the send state, and the button is disabled.
        cancelRepeatTimer();
        bottomData.clearSendState();
        sendButton.setSendEnabled(false);
        // Runs after bottomData.clearSendState(). customRepeatBean lives on the view and survives the
        // reset.
        sendCustomRepeatGift();
    }

    private void sendRepeatGiftNow(GiftCustomRepeatBean customRepeatBean) {
        // buildSendJson returns null when the tap is paced out or a funny gift lacks balance, and
        // nothing is sent then. The account type passed is 909 in beike mode, otherwise the
        // current payment method.
        JSONObject paramsObj = buildSendJson(customRepeatBean);
        if (paramsObj == null) {
            return;
        }

        sendManager.sendGift(bottomData.burstsBean.giftBean, bottomData.platform, bottomData.receiver, bottomData.feedId, paramsObj,
                bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod(),
                bottomData.tjdot, false, bottomData.rewardExtra);
    }

    private void sendCustomRepeatGift() {
        // Sends the collected tap batch as one request, marked custom=1 and carrying the batch
        // amount, then clears it so the next tap starts a new batch. With no batch pending it does
        // nothing, so the calls from onFinish, CLOSE_SEND_BUTTON and resetSendState send a given
        // batch at most once.
        if (customRepeatBean != null) {
            JSONObject jsonObject = buildCustomJson(customRepeatBean);
            if (jsonObject == null) {
                return;
            }
            // Platform 31 needs an IM message from the host. If the listener or its message is
            // missing, the method returns before the batch is cleared, and the batch stays
            // pending.
            if (bottomData.platform == 31) {
                if (topbarListener == null) {
                    return;
                }
                Message groupGiftMsg = topbarListener.generateGiftMessage(bottomData.liveAuthor, bottomData.burstsBean.giftBean);
                if (groupGiftMsg == null) {
                    return;
                }
                // The batch amount is narrowed from long to int for the send call.
                sendManager.sendGroupGift(groupGiftListener, bottomData.burstsBean.giftBean, groupGiftMsg, getReceiverUid(), jsonObject, (int) customRepeatBean.amount);
            } else {
                sendManager.sendImGift(bottomData.burstsBean.giftBean, bottomData.getReceiverUids(), jsonObject, (int) customRepeatBean.amount);
            }

            customRepeatBean = null;
        }
    }

    private void updatePayBalance(long nobleBeanBalance) {
        // Shows the noble count only for sources 226 to 229 and 697 and hides it for any other
        // source; the value shown is the balance passed in.
        switch (bottomData.source) {
            case 226:
            case 227:
            case 228:
            case 229:
                payBeanView.showNobleCount(nobleBeanBalance);
                break;
            case 697:
                payBeanView.showNobleCount(nobleBeanBalance);
                break;
            default:
                payBeanView.hideNobleCount();
                break;
        }
    }

    private void setPayViewVisible(boolean visible) {
        if (payBeanView != null) {
            payBeanView.setIndicatorVisible(visible);
        }
    }

    /**
     * Only success is acted on here: the sent IM message is handed to the host.
     */
    private final GiftSendManager.OnSendGroupGiftListener groupGiftListener = new GiftSendManager.OnSendGroupGiftListener() {
        @Override
        public void onSendStart(Message message) {

        }

        @Override
        public void onSendSuccess(Message message) {
            if (topbarListener != null) {
                topbarListener.onSendGroupGiftSuccess(message);
            }
        }
    };

    private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
    };

    private GiftSendManager.OnSendListener sendListener = new GiftSendManager.OnSendListener() {
        // Refreshes the payment type first, so later PaymentMethod checks see the new state. It
        // then copies each balance into both the display and the cached value that sendGift and
        // checkFunnyGiftBalance compare prices against.
        @Override
        public void onBalanceChanged(long walletBalance, long voucherBalance, long beiKeBalance) {
            if (isActivityFinishing()) {
                return;
            }
            LogManagerLite.getInstance().writeLog("giftsend", "initialize-----3");
            PaymentMethod.refreshPaymentType();
            updatePayBalance(voucherBalance);
            payBeanView.showCoinCount(walletBalance);
            payBeanView.setWalletCoins(walletBalance);
            payBeanView.showBeanCount(voucherBalance);
            payBeanView.setNobleBeans(voucherBalance);
            payBeanView.showNobleCount(beiKeBalance);
            payBeanView.setGiftBeanBalance(beiKeBalance);
        }

        @Override
        public void onSendFailure(int platform, GiftModel gift, int errorCode, String errorMsg, JSONObject results, int subErrno, int delNum) {
            // Ignored once the activity is finishing.
            if (isActivityFinishing()) {
                return;
            }
            // Re-enables the button according to whether the selected gift can still be sent, but
            // on group platforms only when a receiver exists.
            if (sendButton != null && bottomData.selectedGift != null && !hasNoReceiver()) {
                sendButton.setSendEnabled(bottomData.selectedGift.canSendPKFreeGift());
            }
            //判断是当前正在发送的礼物处理重置连发数量
            if (TextUtils.equals(gift.giftid, bottomData.burstsBean.giftid)) {
                // Failed taps are removed from the burst count only when the failure is for the
                // gift now bursting. A positive delNum says how many to remove: repeatCount 7 with
                // delNum 3 leaves 4, while delNum 0 removes one.
                if (delNum > 0) {
                    bottomData.burstsBean.repeatCount -= delNum;
                } else {
                    bottomData.burstsBean.repeatCount--;
                }
            }
            switch (errorCode) {
                // 2202 is the balance failure, and subErrno picks the prompt: 909 gives the beike
                // toast, 804 the voucher dialog, and any other value the recharge dialog. Funny
                // repeat mode is then ended.
                case 2202://余额不足
                    if (subErrno == 909) {//贝壳不足
                        ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                    } else if (subErrno == 804) {
                        if (sendManager != null) {
                            sendManager.showNoVoucherDialog(getHostContext());
                        }
                    } else if (sendManager != null) {
                        sendManager.showRechargeDialog(getHostContext(), R.string.huajiaodou_not_enough, true);
                        LogManager.getInstance().log("gift send http result error = " + errorCode + " - platform=" + platform);
                    }
                    notifyFunnyRepeatOver("2202");
                    break;
                // 2215 refreshes the gift's buff state, closes the panel if it is showing, and
                // shows the server's message.
                case 2215:
                    BuffGiftManager.getInstance().refreshBuff(gift);
                    if (bottomData.giftViewShowing) { //礼物面板显示中
                        if (eventSubject != null) {
                            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "onSendFailure"));
                        }
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), errorMsg);
                    break;
                // A 403 result may carry a jump URL; the page opens only when one is found.
                case 403:
                    String url = GiftErrorJumpHelperKt.getJumpUrl(results);
                    if (!TextUtils.isEmpty(url)) {
                        JumpUtils.H5Inner.with(url).start(getContext());
                    }
                    break;
                default:
                    // Other codes get their message from GiftConstant, which also receives the
                    // server's text.
                    errorMsg = GiftConstant.getErrorMessage(errorCode, errorMsg);
                    ToastUtils.showToast(BaseApplication.getContext(), errorMsg);
                    break;
            }
            // Runs for every failure: the burst views close and the count is zeroed. Then the
            // wait_time from the result is applied and, for gifts that cannot repeat, the wait
            // countdown starts.
            resetSendViews();
            parseWaitTime(gift, results);
            if (gift.isGift() && !gift.isSupportRepeatSendGift()) {
                startRepeatCountdown();
            }
        }

        @Override
        public void onSendSuccess(int platform, ChatGift chatGift, GiftModel gift, long walletBalance, JSONObject result, int err, JSONObject param, int liveType) {
            // shouldSkipSend returns true only while the activity is finishing; otherwise it also
            // re-enables the button for the selected gift.
            if (shouldSkipSend(gift)) {
                return;
            }
            onPayPrepare();
            // err is the account type the gift was paid with. 909 updates the beike balance and
            // 804 the voucher balance. Any other value updates the wallet for normal gifts or the
            // free count for welfare gifts.
            switch (err) {
                case 909:
                    if (payBeanView != null) {
                        payBeanView.setGiftBeanBalance(walletBalance);
                    }
                    onGiftSendSuccess(platform, chatGift, gift, result, param);
                    break;
                case 804:
                    // An empty voucher balance disables the burst button and ends the repeat
                    // window at once; ending the window also flushes any pending batch.
                    if (walletBalance <= 0) {
                        if (burstViewV2 != null) {
                            burstViewV2.setBurstEnabled(false);
                        }
                        cancelRepeatTimer();
                    }
                    if (payBeanView != null) {
                        payBeanView.setNobleBeans(walletBalance);
                    }
                    onGiftSendSuccess(platform, chatGift, gift, result, param);
                    break;
                default:
                    if (gift.isGift()) {
                        if (payBeanView != null) {
                            payBeanView.setWalletCoins(walletBalance);
                        }
                    } else if (gift.isWelfare()) {
                        // For welfare gifts, the local free_num on the gift model drops by one per
                        // success, e.g. from 3 to 2.
                        gift.property.free_num = gift.property.free_num - 1;
                    }
                    onGiftSendSuccess(platform, chatGift, gift, result, param);
                    break;
            }

            // Scheme pages open only outside platforms 4 and 31 and outside proom platforms. The
            // gift must have business_id 6 and a scheme, and no inner H5 page may already be
            // showing.
            if (platform != 4 &&
                    platform != 31 &&
                    gift != null && gift.property != null) {
                if (!GiftBaseCache.isProomPlatform(platform) && gift.property.business_id == 6 &&
                        !TextUtils.isEmpty(gift.property.scheme) && !ActivityH5Inner.isShowing) {
                    showGiftScheme(chatGift, gift, result);
                }
            }

            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_UPDATE_EXP, "onSendSuccess", new WrapperSendGiftData(gift, param)));
            }
        }

        @Override
        public void onSendVideoSuccess(int platform, GiftModel gift, long walletBalance, JSONObject data, String liveId, BaseFocusFeed feed) {
            // Video sends re-enable the button unconditionally and update the same balances as the
            // default branch of onSendSuccess, then post SEND_GIFT_SUCCESS.
            if (isActivityFinishing()) {
                return;
            }
            if (sendButton != null) {
                sendButton.setSendEnabled(true);
            }

            if (gift.isGift()) {
                if (payBeanView != null) {
                    payBeanView.setWalletCoins(walletBalance);
                }
            } else if (gift.isWelfare()) {
                gift.property.free_num = gift.property.free_num - 1;
            }
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SEND_GIFT_SUCCESS, "onSendVideoSuccess"));
            }

        }

        @Override
        public Context getContext() {
            // Gives the send manager this view's context, so its dialogs attach to the hosting
            // activity.
            return ImChatGiftTopbar.this.getContext();
        }
    };

    /**
     * 连发礼物功能
     */
    private ImChatViewSendRePeatGiftManager repeatGiftManager;

    @Override
    public void onGiftEvent(GiftEvent event) {
        // Dispatches on event.type. Most cases copy event.data into bottomData after a type check;
        // a payload of the wrong type leaves the state unchanged, and types not listed are
        // ignored.
        switch (event.type) {
            case GIFT_VIEW_SHOWED:
                bottomData.giftViewShowing = true;
                break;
            case GIFT_VIEW_DISMISSED:
                bottomData.giftViewShowing = false;
                break;
            case SELECTED_GIFT:
                // Only records the selection; the burst state is set up separately by
                // CREATE_GIFT_BURSTS_BEAN.
                if (event.data instanceof GiftModel) {
                    bottomData.selectedGift = (GiftModel) event.data;
                }
                break;
            case UNSELECT_GIFT:
                bottomData.selectedGift = null;
                break;
            case RESET_SEND_BUTTON:
                resetSendState();
                break;
            case CHANGE_SAY_HELLO:
                sendButton.changeToSayHello();
                bottomData.sayHello = true;
                break;
            case CLOSE_SEND_BUTTON:
                // Flushes the pending tap batch before the timer is cancelled. Because the flush
                // clears the batch, the onFinish that cancelRepeatTimer runs does not send it a
                // second time.
                sendCustomRepeatGift();
                cancelRepeatTimer();
                break;
            case STOP_REPEAT_TIMER:
                cancelRepeatTimer();
                break;
            case CREATE_GIFT_BURSTS_BEAN:
                if (event.data instanceof GiftModel) {
                    prepareBurst((GiftModel) event.data);
                    if (sendButton != null) {
                        sendButton.setGiftModel(bottomData.burstsBean.giftBean);
                    }
                }
                break;
            case SWITCH_PLATFORM:
                if (event.data instanceof Integer) {
                    bottomData.platform = (int) event.data;
                }
                // The group gift icon is hidden for platform 4 and shown for any other platform.
                if (bottomData.platform == 4) {
                    groupGiftIcon.setVisibility(View.GONE);
                } else {
                    groupGiftIcon.setVisibility(View.VISIBLE);
                }
                break;
            case SWITCH_AUTHOR_TYPE:
                //切换礼物接收者类型
                if (authorView != null) {
                    // Picks the receiver picker mode, and the first match wins: 3 for
                    // multi-member, 1 for dark platforms, 2 for group platforms, 0 otherwise.
                    if (bottomData.multiMember) {
                        authorView.setMode(3);
                    } else if (GiftBaseCache.isDarkPlatform(bottomData.platform)) {
                        authorView.setMode(1);
                    } else if (GiftBaseCache.isGroupPlatform(bottomData.platform)) {
                        authorView.setMode(2);
                    } else {
                        authorView.setMode(0);
                    }
                }
                break;

            case SET_MULTIMEMBER:
                // Cast without a type check, so the payload must be a Boolean. SET_REWARD_EXTRA
                // and SET_PROOM_ID likewise cast straight to String.
                bottomData.multiMember = (boolean) event.data;
                break;
            case SET_REWARD_EXTRA:
                bottomData.rewardExtra = (String) event.data;
                break;
            case SET_SOURCE:
                if (event.data instanceof Integer) {
                    bottomData.source = (int) event.data;
                    if (payBeanView != null) {
                        payBeanView.setPayMode(bottomData.source);
                    }
                }
                break;
            case SET_LANDSCAPE:
                if (event.data instanceof Boolean) {
                    bottomData.landscape = (boolean) event.data;
                    payBeanView.applyStyle(bottomData.landscape ? 1 : 0);
                }
                break;
            case SET_VIDEO_LAND:
                if (event.data instanceof Boolean) {
                    bottomData.videoLand = (boolean) event.data;
                }
                break;
            case SET_RECEIVER_GIFT_AUTHOR:
                // A null payload clears the receiver. An AuchorBean sets it and notifies the host.
                // Any other payload type keeps the old receiver.
                if (event.data == null) {
                    bottomData.receiver = null;
                }
                if (event.data instanceof AuchorBean) {
                    bottomData.receiver = (AuchorBean) event.data;
                    if (topbarListener != null) {
                        topbarListener.onChangeGiftReceiveAuthor(bottomData.receiver);
                    }
                }
                break;
            case SET_FEED_ID:
                if (event.data instanceof String) {
                    bottomData.feedId = (String) event.data;
                }
                break;
            case SET_FEED_INFO:
                if (event.data == null) {
                    bottomData.feed = null;
                }
                if (event.data instanceof BaseFocusFeed) {
                    bottomData.feed = (BaseFocusFeed) event.data;
                }
                break;
            case SET_SUPPORT_3D_GIFT:
                if (event.data instanceof Boolean) {
                    bottomData.support3dGift = (boolean) event.data;
                }
                break;
            case SET_SUPPORT_VIRTUAL_GIFT:
                if (event.data instanceof Boolean) {
                    bottomData.supportVirtualGift = (boolean) event.data;
                }
                break;
            case SET_LIVE_AUTHOR:
                if (event.data == null) {
                    bottomData.liveAuthor = null;
                }
                if (event.data instanceof AuchorBean) {
                    bottomData.liveAuthor = (AuchorBean) event.data;
                }
                break;
            case SET_TJDOT:
                if (event.data instanceof String) {
                    bottomData.tjdot = (String) event.data;
                }
                break;
            case UPDATE_ACCOUNT:
                //更新账户余额
                payBeanView.loadWalletAsync();
                sendManager.updateAccount();
                break;
            case BOTTOM_SWITCH_PAY_ICON_VISIBLE:
                if (payBeanView == null) break;
                if (event.data instanceof Integer) {
                    payBeanView.setPayIconVisibility((int) event.data);
                }
                break;
            case BOTTOM_ACTIVITY_ICON_VISIBLE:
                if (payBeanView == null) break;
                if (event.data instanceof Integer) {
                    payBeanView.setLuckyVisibility((int) event.data);
                }
                break;
            case SET_SEND_BUTTON_ENABLE:
                if (sendButton == null) break;
                if (event.data instanceof Boolean) {
                    sendButton.setSendEnabled((Boolean) event.data);
                }
                break;
            case CHANGE_SEND_VIEW:
                if (sendButton == null) break;
                if (event.data instanceof Boolean) {
                    sendButton.setRepeatMode((Boolean) event.data);
                    bottomData.sendViewChanged = (boolean) event.data;
                }
                break;
            case CHANGE_SEND_VIEW_ONCLICK_IM:
                if (sendButton == null) break;
                if (event.data instanceof Boolean) {
                    if ((boolean) event.data) {
                        // Returns to repeat mode on an IM click only if CHANGE_SEND_VIEW set
                        // sendViewChanged earlier; a false payload does nothing.
                        if (bottomData.sendViewChanged) {
                            sendButton.setRepeatMode(true);
                        }
                    }
                }
                break;
            case SET_GIFT_EXTRA_TITLE:
                if (payBeanView == null) break;
                if (event.data != null && event.data instanceof GiftExtraTitleBean) {
                    payBeanView.setExtraTitle((GiftExtraTitleBean) event.data);
                } else {
                    payBeanView.setExtraTitle(null);
                }
                break;
            case SET_CUSTOM_REPEAT_CONFIG:
                if (sendButton == null) break;
                // The same list goes to the send button and to bottomData; sendGift uses its first
                // entry as the template for tap batches.
                if (event.data instanceof List) {
                    sendButton.setCustomRepeatConfig((List<GiftCustomRepeatBean>) event.data);
                    bottomData.customRepeatList = (List<GiftCustomRepeatBean>) event.data;
                    new StringBuilder().append("11111relative==").append(bottomData.customRepeatList.size());
                }
                break;
            case SHOW_EXTRA_TITLE_GIFT_TIPS:
                if (event.data instanceof Boolean) {
                    //礼物tips
                    setPayViewVisible((Boolean) event.data);
                }
                break;
            // Re-enables sending only once the wait_time countdown has run out; while it runs,
            // message 600 keeps the button disabled.
            case CHECK_REPEAT_TIME_OVER:
                //检查连发时间是否结束
                if (bottomData.waitRemaining <= 0) {
                    //告诉外部
                    if (eventSubject != null) {
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "CHECK_REPEAT_TIME_OVER", true));
                    }
                }
                break;
            case DISMISS_ALL_DIALOG:
                if (sendManager != null) {
                    sendManager.dismissAllDialog();
                }
                break;
            case UPDATE_CURRENT_VIRTUAL_BEAN:
                if (event.data == null) {
                    bottomData.currentVirtualBean = null;
                }
                if (event.data instanceof VirtualCurrentBean) {
                    bottomData.currentVirtualBean = (VirtualCurrentBean) event.data;
                }
                break;
            case CHANGE_PAY_TYPE:
                if (payBeanView != null) {
                    payBeanView.getPayIcon().performClick();
                }
                break;
            case NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE:
                //横屏余额不足弹充值页时关闭礼物面板
                if (bottomData.landscape) {
                    if (eventSubject != null) {
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK"));
                        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SWITCH_LAND_SCAPE_SCREEN, "GiftBottomView---NO_ENOUGH_BALANCE_ONCLICK_OK", false));
                    }
                }
                break;
            case RESET_GIFT_DATA:
                // Resets bottomData only; see resetBottomData for what is kept.
                resetBottomData();
                break;
            case SET_PROOM_ID:
                bottomData.proomId = (String) event.data;
                break;
            case UPDATE_SELECT_CATEGORY:
                // Category type 2 selects the beike tab in the pay view; any other type deselects
                // it.
                if (event.data instanceof Category) {
                    //更新支付方式tab
                    updatePayCategory(((Category) event.data).category_type);
                }
                break;
            case SET_MAX_REPEAT_COUNT:
                //设置最大连发数量
                int accountType = bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                // The cap depends on the account type: 909 in beike mode, otherwise the current
                // payment method.
                long maxCount = bottomData.getMaxRepeatCount(accountType);
                burstViewV2.setMaxRepeatCount(maxCount);
                break;
            case NO_ENOUGH_HUAJIAODOU_BALANCE://花椒豆不足
                // Gives the same low-balance prompts as failure code 2202, but chosen from the
                // local account type rather than the server's subErrno. The send views are reset
                // in each branch that prompts.
                int accountTypeNo = bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                if (accountTypeNo == 909) {
                    ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                    resetSendViews();
                } else if (accountTypeNo == 804) {
                    if (sendManager != null) {
                        sendManager.showNoVoucherDialog(getContext());
                        resetSendViews();
                    }
                } else {
                    if (sendManager != null) {
                        sendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                        resetSendViews();
                    }
                }
                break;
            case SET_LONG_CLICK_NUM:
                if (event.data instanceof Long) {
                    // Stores the amount the next burst tap adds; buildSendJson reads it once and
                    // then sets it back to 0.
                    bottomData.burstsBean.addRepeatNum = (int) ((long) event.data);
                    burstViewV2.setLongClickTime(0L);
                }
                break;
            case RESET_TIMER://重置组件为可点击状态并更新连发等待时间
                // Repeats the pacing part of buildSendJson. It restarts the window unless the gift
                // is a PK free gift or the platform is a feed. If the last send was within
                // repeatWaitTime seconds, it takes one off the count (keeping at least 1) and may
                // show a toast. lastSendTime becomes now in every case.
                long elapsedTimeSinceLastSend = System.currentTimeMillis() - bottomData.burstsBean.lastSendTime;
                LogManager.getInstance().writeLog("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + bottomData.burstsBean.repeatCount);
                //礼物计时
                if (bottomData.burstsBean.giftBean.isPKFreeGift() || GiftBaseCache.isFeedPlatform(bottomData.platform)) {
                    startRepeatTimer(false);
                } else {
                    startRepeatTimer(true);
                }
                // For example, repeatWaitTime 0.5 gives a 500 ms threshold, so a tap 300 ms after
                // the last send counts as too fast.
                if (elapsedTimeSinceLastSend < (long) (bottomData.repeatWaitTime * 1000)) { //发送连发礼物太快，延时策略执行
                    LogManager.getInstance().writeLog("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                    // The toast shows when toastCounter is 1, 21, 41 and so on, so a long fast
                    // burst shows it once per 20 taps.
                    if (toastCounter % 20 == 1) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_send_too_fast));
                    }
                    if (bottomData.burstsBean.repeatCount > 1) {
                        bottomData.burstsBean.repeatCount -= 1;
                    }
                }
                bottomData.burstsBean.lastSendTime = System.currentTimeMillis();
                break;
            case SET_REQ_FPS:
                if (event.data instanceof Integer) {
                    // Values of zero or below are ignored.
                    if ((Integer) event.data > 0) {
                        burstViewV2.setReqFps((Integer) event.data);
                    }
                }
                break;
            case REPEAT_LONG_CLICK_LISTENER://连发长按事件
                // Both V2 handlers are gated by isCircleBurstMode, which returns true, so they
                // take no action while circle mode is on.
                if (!isCircleBurstMode() && burstViewV2.getVisibility() == VISIBLE) {
                    burstViewV2.stopLongClick();
                    burstViewV2.startLongClick(burstViewV2.getLongClickInterval());
                }
                break;
            case REPEAT_TOUCH_EVENT_LISTENER:
                if (isCircleBurstMode()) {
                } else {
                    if (event.data instanceof MotionEvent) {
                        MotionEvent motionEvent = (MotionEvent) event.data;
                        burstViewV2.onRepeatTouchEvent(motionEvent);
                    }
                }
                break;
        }
    }

    /**
     * 设置送礼接收者
     */
    public void setReceiverAuthor(AuchorBean author) {
        // Sets the receiver locally, then posts SET_RECEIVER_GIFT_AUTHOR so other observers of the
        // subject learn of it. eventSubject is used without a null check here, so bindEventSubject
        // must have run first.
        bottomData.receiver = author;
        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_RECEIVER_GIFT_AUTHOR, "setReceiverGiftAuchor", author));
        if (author != null) {
            groupGiftAuthorLabel.setVisibility(View.VISIBLE);
            groupGiftAuthorAvatar.setVisibility(View.VISIBLE);
            // With a receiver, the name is capped to a fixed width next to the avatar. Without
            // one, the cap is lifted and the choose-receiver prompt is shown.
            groupGiftAuthorName.setMaxWidth(DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), com.qihoo.qchatkit.R.dimen.group_gift_receiver_maxwidth)); //设置最大宽度
            GlideImageLoader.Companion.getInstance().loadImage(author.avatar, groupGiftAuthorAvatar);
            groupGiftAuthorName.setText(author.getVerifiedName());
        } else {
            groupGiftAuthorLabel.setVisibility(View.GONE);
            groupGiftAuthorAvatar.setVisibility(View.GONE);
            groupGiftAuthorName.setMaxWidth(Integer.MAX_VALUE); //重置最大为无限大
            groupGiftAuthorName.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.groupchat_gift_choose_receiver));
        }

    }

    /**
     * Assigned in initViews. Its balance getters return the local balances that each pre-send
     * check compares the price against.
     */
    private ImChatGiftPayBeanView payBeanView;
    ImChatGiftPayBeanView.Listener payBeanListener = new ImChatGiftPayBeanView.Listener() {
        @Override
        public boolean isLuckyDouVisible(@NotNull ImChatGiftPayBeanView view) {
            // Lucky dou stays visible except in landscape for a repeatable gift; with no selected
            // gift it is visible.
            if (bottomData.selectedGift == null) {
                return true;
            }
            if (DisplayUtils.isLandscape()) {
                return !bottomData.selectedGift.isSupportRepeatSendGift();
            }
            return true;
        }

        @Override
        public boolean isIndicatorEnabled(@NotNull ImChatGiftPayBeanView view) {
            // The indicator is never enabled in landscape. In portrait it is on with no selected
            // gift, and off only for repeatable gifts.
            if (DisplayUtils.isLandscape()) {
                return false;
            }
            if (bottomData.selectedGift == null) {
                return true;
            }
            return !bottomData.selectedGift.isSupportRepeatSendGift();
        }

        @Override
        public void onRechargeClick() {
            payBeanView.stopStoreIndicator(bottomData.getReceiverUids(), bottomData.feedId);
        }

        @Override
        public void onBeiKeTabChanged(boolean select) {
            // beikeMode moves the pre-send checks to the beike balance and makes 909 the account
            // type for sends and max repeat counts.
            bottomData.beikeMode = select;
            if (sendButton != null) {
                sendButton.setBeikeMode(select);
            }
        }

        @Override
        public void onWithdrawClick() {
            payBeanView.startStoreIndicator(bottomData.getReceiverUids(), bottomData.feedId);
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---mGiftPayBeanViewListener--onBeiKeActivityIconClick--关闭礼物面板"));
            }
        }

        @Override
        public void onAccountClicked() {
            GiftBaseCache.isFeedPlatform(bottomData.platform);
            if (getHostContext() instanceof Activity) {
                // The payment screen opens only when the context is an Activity. onGiftEvent
                // handles the posted event by closing the panel and leaving landscape when
                // bottomData.landscape is set.
                PaymentDialogActivity.start(getHostContext());
            }
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE, "GiftBottomView---mGiftPayBeanViewListener-"));
            }
        }

        @Override
        public void onLoginRequired() {
            if (getHostContext() instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getHostContext());
            }
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftBottomView---mGiftPayBeanViewListener--onGiftPayBeanViewToLogin--通知关闭礼物面板"));
            }
        }

    };

    //发送按钮点击回调
    private GiftSendButton.OnClickListener sendButtonListener = new GiftSendButton.OnClickListener() {

        @Override
        public void onCustomRepeatSelected(GiftCustomRepeatBean bean) {
            // 自定义连发 - start
            if (eventSubject != null) {
                // Only reports the chosen custom count together with the selected gift; the send
                // itself goes through onSendClick.
                eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_CUSTOM_REPEAT_GIFT, "selectCustomRepeat", new WrapperGiftCustomRepeatData(bean, bottomData.selectedGift)));
            }
            // 自定义连发 - end
        }

        @Override
        public void onSendClick(View view, GiftCustomRepeatBean customRepeatBean) {
            // filter限制优先级最高
            if (bottomData.selectedGift != null && bottomData.selectedGift.isImActivityGift()) {
                // IM activity gifts never reach sendGift. When a quota rule object exists, its
                // entry for the gift's quota type must exist and be switched on. The cached
                // balance must then be at least the gift amount, and on success only
                // CLICK_IM_ACTIVITY_GIFT is posted. With no rule object, the quota checks are
                // skipped.
                HostSpecifiedGiftListFilter instance = HostSpecifiedGiftListFilter.INSTANCE;
                if (instance.getImActivityGiftRule() != null) {
                    if (instance.getImActivityGiftRule().getImActivityGiftRuleBeanByQuotaType(bottomData.selectedGift.getQuotaType()) == null) {
                        ToastUtils.showToast(getContext(), "未找到" + bottomData.selectedGift.giftname + "-" + bottomData.selectedGift.getQuotaType() + "对应的限额配置");
                        return;
                    }
                    if (!instance.getImActivityGiftRule().getImActivityGiftRuleBeanByQuotaType(bottomData.selectedGift.getQuotaType()).is_on) {
                        ToastUtils.showToast(getContext(), instance.getImActivityGiftRule().error_dialog);
                        return;
                    }
                }

                long giftAmount = bottomData.selectedGift.amount;
                if (bottomData.selectedGift.isImActivityForHJD()) {
                    // 余额足够才能点亮
                    long giftBeanData = MyWalletCache.getBraleFenDouBalance();
                    // For example, an amount of 100 with a cached balance of 100 passes, while a
                    // balance of 99 shows the no-balance dialog.
                    if (giftBeanData >= giftAmount) {
                        if (eventSubject != null) {
                            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CLICK_IM_ACTIVITY_GIFT, "mSendClickListener", bottomData.selectedGift));
                        }
                    } else {
                        sendManager.showNoBalanceDialog(getContext(), R.string.huajiaodou_not_enough);
                    }
                } else if (bottomData.selectedGift.isImActivityForBeiKe()) {
                    long beiKeBeanData = MyWalletCache.getBeiKeBalance();
                    if (beiKeBeanData >= giftAmount) {
                        if (eventSubject != null) {
                            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CLICK_IM_ACTIVITY_GIFT, "mSendClickListener", bottomData.selectedGift));
                        }
                    } else {
                        sendManager.showNoBeiKeDialog(getContext(), R.string.beike_not_enough);
                    }
                }
                // Returns here for every IM activity gift, including a gift that matches neither
                // branch above.
                return;
            }
            // Say-hello mode replaces the send with a callback event.
            if (bottomData.sayHello) {//打招呼
                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CALLBACK_SAY_HELLO, "sayhellocallback", bottomData.selectedGift));
                }
                return;
            }

            if (!UserUtilsLite.isLogin()) {
                if (eventSubject != null) {
                    // A logged-out user only gets the panel closed; no login prompt is shown from
                    // here.
                    eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.HIDE_GIFT_VIEW, "dismiss", false));
                }
                return;
            }

            boolean isLandscape = bottomData.landscape;
            GiftBaseCache.isFeedPlatform(bottomData.platform);
            // Sources 234 and 229 skip the noble invisibility prompt and send directly.
            if (bottomData.source == 234 || bottomData.source == 229) {
                sendGift(customRepeatBean);
                return;
            }
            // For other sources, sending waits on the invisibility dialog. Ignore sends as is, OK
            // first posts NOTIFY_NOBLE_VISIBLE and then sends, and Cancel sends nothing.
            NobleInvisibleHelper.getInstance().showDialog(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                @Override
                public void onInvisibleDialogCancel() {

                }

                @Override
                public void onInvisibleDialogIgnore() {
                    sendGift(customRepeatBean);
                }

                @Override
                public void onInvisibleDialogOK() {
                    if (eventSubject != null) {
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NOTIFY_NOBLE_VISIBLE, "SendGiftClickListener"));
                    }
                    sendGift(customRepeatBean);
                }
            });
        }
    };

    /**
     * 发送礼物
     *
     * @param customRepeatBean 自定义连发对象
     */

    void sendGift(GiftCustomRepeatBean customRepeatBean) {
        // Shared send path for button taps, burst taps and the resend dialog. The checks run in
        // order and each failure returns early: feed id and PK free state (except on platforms 4
        // and 31), a selected gift, virtual image data, privilege level, and then the local
        // balance preview. Only then is the request built and sent.
        LogManager.getInstance().writeLog("giftsend", "GiftBottomView---clickSendGiftEvent--CurrentPaymentMethod：" + PaymentMethod.getCurrentMethod());
        boolean isGroupOrPush = (bottomData.platform == 4 || bottomData.platform == 31);
        if (!isGroupOrPush) {
            // Platforms 4 and 31 may have no feed id; every other platform needs one.
            if (TextUtils.isEmpty(bottomData.feedId)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.feed_id_empty_tips));
                return;
            }
            if (bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null) {
                if (!bottomData.burstsBean.giftBean.canSendPKFreeGift()) {
                    return;
                }
            }
        }
        if (bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null && !(bottomData.platform == 4 || bottomData.platform
                == 31)) {
            // The recent gift is cached before the remaining checks, so a tap that later fails the
            // balance check is still recorded.
            GiftManagerCache.getInstance().saveRecentGift(bottomData.platform, bottomData.burstsBean.giftBean.getParentGiftModel());//缓存最近送礼包裹
        }
        // Needs both a gift id and a gift model in the burst state; CREATE_GIFT_BURSTS_BEAN
        // provides them through prepareBurst.
        if ((bottomData.burstsBean != null && TextUtils.isEmpty(bottomData.burstsBean.giftid)) || bottomData.burstsBean.giftBean == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.select_gift_tips));
            return;
        }
        if (bottomData.selectedGift != null && bottomData.selectedGift.isVirtualGift() && bottomData.selectedGift.property != null) {
            // The virtual image is built from the hall data when that exists. Without hall data,
            // the send goes on only if a current virtual bean was set through
            // UPDATE_CURRENT_VIRTUAL_BEAN; otherwise hall data is requested and the tap is
            // dropped.
            if (VirtualHallDataManager.getInstance().getHallData() != null && VirtualHallDataManager.getInstance().getHallData().getCurrent() != null) {
                bottomData.virtualImage = VirtualGiftManager.getInstance().buildVirtualImage(VirtualHallDataManager.getInstance().getHallData().getCurrent(), VirtualCommonManager.getInstance().getConfig());
            } else if (bottomData.currentVirtualBean == null) {
                ToastUtils.showToast(AppEnvLite.getContext(), "形象获取失败,强稍后");
                //重新请求形象数据
                VirtualHallDataManager.getInstance().requestHallData(null);
                return;
            }
        }
        // A privilege gift with a level above 0 needs the user's level to be at least that high;
        // for example, level 10 blocks a level-9 user.
        if (bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null && bottomData.burstsBean.giftBean.isPrivilegeGift()
                && bottomData.burstsBean.giftBean.property != null && bottomData.burstsBean.giftBean.property.level > 0
                && UserUtilsLite.getUserLevel() < bottomData.burstsBean.giftBean.property.level) {
            //特权礼物等级判断
            ToastUtils.showToast(BaseApplication.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", bottomData.burstsBean.giftBean.property.level));
            return;
        }
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.POPUP_TIPS_SEND_GIFT, "clickSendGiftEvent", true));
        }
        // Stored before the checks below, so a later resend dialog can replay this tap's bean.
        pendingRepeatBean = customRepeatBean;//重发
        // 检查礼物点击事件 - start
        // 针对价格属性buff状态判断金额是否足够
        BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
        if (bottomData.burstsBean != null) {
            GiftModel gift = bottomData.burstsBean.giftBean;
            // Only ordinary gifts are priced here; funny repeat gifts are checked later, inside
            // buildSendJson, by checkFunnyGiftBalance.
            if (gift.isGift() && !bottomData.burstsBean.giftBean.isFunnyRepeatGift()) {
                long customRepeatNumber = 1;
                // The custom count applies only to repeatable gifts with a number above 0;
                // otherwise one gift is priced.
                if (customRepeatBean != null && customRepeatBean.number > 0 && bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                    customRepeatNumber = customRepeatBean.number;
                }
                //首送折扣礼物
                if (FirstSendGiftDiscountManager.INSTANCE.getActiveItem(bottomData.burstsBean.giftBean.giftid) != null) {
                    // With a first-send discount, the display amount becomes the discounted price
                    // of one gift, and tempPay becomes the discounted total for the count through
                    // calcRepeatAmount.
                    bottomData.burstsBean.giftBean.setDisplayAmount(FirstSendGiftDiscountManager.INSTANCE.getTotalAmount(bottomData.burstsBean.giftBean, 1));
                    bottomData.burstsBean.giftBean.tempPay = calcRepeatAmount(customRepeatNumber);
                } else {
                    // Without a discount, excluded gifts pay the base price; otherwise an active
                    // price buff scales the price, rounding up. For example, price 99 and ratio
                    // 0.75 give ceil(74.25) = 75. The result is then multiplied by the count: 75 ×
                    // 3 = 225.
                    if (BuffGiftManager.isBuffExcluded(bottomData.platform, bottomData.burstsBean.giftBean)) {
                        bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getPrice();
                    } else {
                        if (buffGiftManager.hasBuff("price")) {
                            bottomData.burstsBean.giftBean.tempPay =
                                    (long) Math.ceil((bottomData.burstsBean.giftBean.getPrice()) * buffGiftManager.getBuffRatio("price"));
                        } else {
                            bottomData.burstsBean.giftBean.tempPay = bottomData.burstsBean.giftBean.getPrice();
                        }
                    }
                    if (customRepeatNumber > 1) {
                        bottomData.burstsBean.giftBean.tempPay *= customRepeatNumber;
                    }
                }
                LogManager.getInstance().writeLog("giftsend", "gift:" + bottomData.burstsBean.giftBean.giftname + ",tempPay：" + bottomData.burstsBean.giftBean.tempPay);
                // Makes the same per-mode comparison as checkFunnyGiftBalance, against the cached
                // balances that onBalanceChanged stores.
                if (bottomData.beikeMode) {//贝壳余额
                    boolean shouldInterrupts = !(payBeanView.getGiftBeanBalance() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getGiftBeanBalance());
                    LogManager.getInstance().writeLog("giftsend", "beike getTempBalanceBeiKe:" + payBeanView.getGiftBeanBalance());
                    if (shouldInterrupts) {
                        ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough));
                        LogManager.getInstance().writeLog("giftsend", "贝壳 gift send preview result tempPay = " + bottomData.burstsBean.giftBean.tempPay + " - tempBalanceBeiKe=" + payBeanView.getGiftBeanBalance());
                        resetSendViews();
                        return;
                    }
                } else {
                    //预览判断
                    if (PaymentMethod.isVoucher()) {
                        boolean shouldInterrupt = !(payBeanView.getNobleBeans() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getNobleBeans());
                        LogManager.getInstance().writeLog("giftsend", "Voucher tempBalanceBraleFenVoucher:" + payBeanView.getNobleBeans());
                        if (shouldInterrupt && sendManager != null) {
                            sendManager.showNoVoucherDialog(getContext());
                            resetSendViews();
                            return;
                        }
                    } else if (PaymentMethod.isLuckyDou()) {
                        boolean shouldInterrupt = !(payBeanView.getLuckyDouBalance() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getLuckyDouBalance());
                        if (shouldInterrupt && sendManager != null) {
                            ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(com.bralefen.utils.R.string.lucky_dou_not_enough));
                            resetSendViews();
                            return;
                        }

                    } else {
                        // In the wallet branch the tap stops on a shortage even when sendManager
                        // is null, whereas the voucher and lucky dou branches continue in that
                        // case.
                        boolean shouldInterrupt = !(payBeanView.getWalletCoins() >= 0 && bottomData.burstsBean.giftBean.tempPay <= payBeanView.getWalletCoins());
                        if (shouldInterrupt) {
                            LogManager.getInstance().writeLog("giftsend", "huajiaodou tempBalance=" + payBeanView.getWalletCoins());
                            if (sendManager != null) {
                                sendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                                resetSendViews();
                            }
                            return;
                        }
                    }
                }
            }
        }
        // 检查礼物点击事件 - end
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.REMOVE_DELAY_HIDE_GIFT_VIEW, "GiftBottomView---clickSendGiftEvent--发送礼物之后"));
        }
        // IM platforms build the params first; a null result means the tap was paced out or a
        // funny gift lacked balance.
        if (GiftBaseCache.isImPlatform(bottomData.platform)) {
            JSONObject paramsObj = buildSendJson(customRepeatBean);
            if (paramsObj == null) {
                return;
            }
            if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                // A repeatable gift without a custom count above 1 is not sent per tap. The tap is
                // added to the batch in this.customRepeatBean, which is sent when the repeat
                // window ends or is cancelled.
                if (customRepeatBean == null || customRepeatBean.number <= 1) { //非自定义连发
                    List<GiftCustomRepeatBean> giftCustomRepeatBeans = bottomData.customRepeatList;
                    // With no custom repeat config, the else branch below returns and the tap adds
                    // nothing to a batch.
                    if (giftCustomRepeatBeans != null && !giftCustomRepeatBeans.isEmpty()) {
                        GiftCustomRepeatBean beanB = giftCustomRepeatBeans.get(0);
                        // The first tap clones the first config entry and sets number to 1; each
                        // later tap adds one. The amount is recomputed every time, so a 10-coin
                        // gift has amount 30 at the third tap.
                        if (this.customRepeatBean == null) {
                            this.customRepeatBean = new GiftCustomRepeatBean();
                            this.customRepeatBean.cloneOwner(beanB);
                            new StringBuilder().append("").append(this.customRepeatBean.number).append("").append(this.customRepeatBean.amount);
                            this.customRepeatBean.number = 1;
                            this.customRepeatBean.amount = calcRepeatAmount(1);
                        } else {
                            this.customRepeatBean.number++;
                            this.customRepeatBean.amount = calcRepeatAmount(this.customRepeatBean.number);
                        }
                        if (eventSubject != null) {//展示tip
                            eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SEND_GIFT_SUCCESS_QUEUE_TIPS, "performGiftAnim", new WrapperSendGiftQueueTipsData(bottomData.burstsBean.giftBean, null)));
                        }

                        //余额检查
                        if (PaymentMethod.isVoucher()) {
                            // Only a positive balance is compared. If the batch now costs more,
                            // the last tap is taken back, any remaining taps are sent at once, and
                            // a fresh burst is prepared before the dialog. Example: 10 per gift
                            // with 25 vouchers makes the third tap cost 30, so 2 gifts (20) are
                            // sent.
                            if (payBeanView.getNobleBeans() > 0 && this.customRepeatBean.amount > payBeanView.getNobleBeans()) {
                                if (sendManager != null) {
                                    this.customRepeatBean.number = this.customRepeatBean.number - 1;
                                    this.customRepeatBean.amount = calcRepeatAmount(this.customRepeatBean.number);
                                    if (this.customRepeatBean.number > 0) {
                                        sendCustomRepeatGift();
                                        prepareCurrentGiftBurst();
                                    }
                                    sendManager.showNoVoucherDialog(getContext());
                                }
                                return;
                            }
                        } else {
                            // Makes the same rollback against the wallet for any method other than
                            // voucher.
                            if (payBeanView.getWalletCoins() > 0 && this.customRepeatBean.amount > payBeanView.getWalletCoins()) {
                                if (sendManager != null) {
                                    this.customRepeatBean.number = this.customRepeatBean.number - 1;
                                    this.customRepeatBean.amount = calcRepeatAmount(this.customRepeatBean.number);
                                    if (this.customRepeatBean.number > 0) {
                                        sendCustomRepeatGift();
                                        prepareCurrentGiftBurst();
                                    }
                                    sendManager.showRechargeDialog(getContext(), R.string.huajiaodou_not_enough, true);
                                }
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    // A custom count above 1 is sent at once as one request, with amount 0 passed
                    // to the send manager; the repeat data travels in paramsObj.
                    if (bottomData.platform == 31) {
                        if (topbarListener == null) {
                            return;
                        }
                        Message groupGiftMsg = topbarListener.generateGiftMessage(bottomData.liveAuthor, bottomData.burstsBean.giftBean);
                        if (groupGiftMsg == null) {
                            return;
                        }
                        sendManager.sendGroupGift(groupGiftListener, bottomData.burstsBean.giftBean, groupGiftMsg, getReceiverUid(), paramsObj, 0);
                    } else {
                        sendManager.sendImGift(bottomData.burstsBean.giftBean, bottomData.getReceiverUids(), paramsObj, 0);
                    }
                }

            } else {
                // Non-repeatable IM gifts are sent per tap in the same way.
                if (bottomData.platform == 31) {
                    if (topbarListener == null) {
                        return;
                    }
                    Message groupGiftMsg = topbarListener.generateGiftMessage(bottomData.liveAuthor, bottomData.burstsBean.giftBean);
                    if (groupGiftMsg == null) {
                        return;
                    }
                    sendManager.sendGroupGift(groupGiftListener, bottomData.burstsBean.giftBean, groupGiftMsg, getReceiverUid(), paramsObj, 0);
                } else {
                    sendManager.sendImGift(bottomData.burstsBean.giftBean, bottomData.getReceiverUids(), paramsObj, 0);
                }
            }
        } else if (bottomData.burstsBean.giftBean.isGift()) {
            //连发礼物发送
            sendRepeatGiftNow(customRepeatBean);
        }
    }

    private void updatePayCategory(int currentCategoryType) {
        payBeanView.setBeiKeTab(currentCategoryType == 2);
    }

    private void startRepeatTimer(boolean isEnabled) {
        // A false argument returns at once and leaves any running timer untouched; callers pass
        // false for PK free gifts, feed platforms, counts over the cap and custom repeats.
        if (!isEnabled) {
            return;
        }

        // Only one window runs at a time. CountDownTimer.cancel() stops the previous timer without
        // calling its onFinish, so the old window is not finished.
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }

        // Ticks every 100 ms, and the circle view shows tenths of a second: 1500 ms left displays
        // '15'.
        repeatTimer = new CountDownTimer(getRepeatWaitMillis(), 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isCircleBurstMode()) {//圆形 点击连击
                    burstView.setVisibility(View.VISIBLE);
                    burstView.setCountdownText(millisUntilFinished / 100 + "");
                } else {
                    burstViewV2.setCountdown(Long.valueOf(millisUntilFinished).intValue());
                }
            }

            @Override
            public void onFinish() {
                // repeatFinishMap makes finishRepeat run at most once per repeat id, even if the
                // window ends more than once for that id.
                if (sendManager != null && !TextUtils.isEmpty(lastRepeatId)) {
                    //计时结束事件
                    LogManager.getInstance().writeLog("SendRepeatGiftMessage", "handleRepeatSendRequestResult onFinish end");
                    if (!sendManager.repeatFinishMap.containsKey(lastRepeatId)) {
                        sendManager.repeatFinishMap.put(lastRepeatId, true);
                        sendManager.finishRepeat(lastRepeatId);
                    }
                }
                // Both a natural finish and a forced finish put the send button back in place of
                // the burst views.
                burstView.setVisibility(View.GONE);
                burstViewV2.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                //检查wait_time并启动等待计时
                if (bottomData.timerCanceled) {
                    // A cancel through cancelRepeatTimer sets timerCanceled, so that finish only
                    // clears the flag and skips the wait countdown. A natural finish starts the
                    // wait_time countdown if one is set and not already running.
                    bottomData.timerCanceled = false;
                } else if (bottomData.waitTime > 0 && bottomData.waitRemaining == 0) {
                    bottomData.waitRemaining = bottomData.waitTime;
                    if (bottomData.waitTime > 0 && handler != null) {
                        handler.removeMessages(600);
                        handler.sendEmptyMessage(600);
                    }
                }
                //连发结束
                if (bottomData.burstsBean.giftBean != null && bottomData.burstsBean.repeatCount >= 1) {
                    // Ends the burst; hadFinish makes the next tap in buildSendJson start a new
                    // repeat id even inside the window.
                    bottomData.burstsBean.repeatCount = 0;
                    burstViewV2.resetRepeat();
                    bottomData.burstsBean.hadFinish = true;
                }
                // Sends the tap batch collected during the window and ends funny repeat mode.
                sendCustomRepeatGift();
                notifyFunnyRepeatOver("onFinish");
            }
        };
        if (isCircleBurstMode()) {
            burstView.setVisibility(View.VISIBLE);
            // The first frame is drawn before start(), so the countdown shows at once, e.g. '20'
            // for the 2000 ms IM window.
            burstView.setCountdownText(getRepeatWaitMillis() / 100 + "");
        } else {
            burstViewV2.setVisibility(View.VISIBLE);
            burstViewV2.setCountdown(getRepeatWaitMillis());
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(1);
        }
        // The send button is hidden while a burst view takes its place; onFinish and
        // resetSendViews make it visible again.
        sendButton.setVisibility(View.INVISIBLE);
        repeatTimer.start();
    }

    public int getRepeatWaitMillis() {
        // IM platforms use a 2-second repeat window and all others 5 seconds; buildSendJson uses
        // the same value to decide whether a tap continues the burst.
        return GiftBaseCache.isImPlatform(bottomData.platform) ? 2000 : 5 * 1000;
    }

    private void cancelRepeatTimer() {
        if (repeatTimer != null) {
            // Unlike a plain cancel(), this runs onFinish first, so the repeat id is finished and
            // the batch flushed; timerCanceled keeps that forced finish from starting the wait
            // countdown.
            bottomData.timerCanceled = true;
            repeatTimer.onFinish();
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    private void resetSendViews() {
        // Closes the burst views and zeroes the count without touching the timer or the pending
        // batch.
        burstView.setVisibility(View.GONE);
        burstViewV2.setVisibility(View.GONE);
        bottomData.burstsBean.repeatCount = 0;
        burstViewV2.resetRepeat();
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新金额
     *
     * @param nums 连发数量
     * @return amount 连发金额
     */
    private long calcRepeatAmount(long nums) {
        // Returns 0 when there is no burst gift. Without a discount it returns amount × count,
        // with negative counts treated as 0: 10 × 3 = 30 and 10 × -2 = 0. With an active
        // first-send discount, the discount manager computes the total.
        GiftModel giftBean = null;
        if (bottomData != null && bottomData.burstsBean != null) {
            giftBean = bottomData.burstsBean.giftBean;
        }
        if (giftBean == null) {
            return 0;
        }
        long amount = 0;
        if (FirstSendGiftDiscountManager.INSTANCE.getActiveItem(giftBean.giftid) == null) {
            amount = giftBean.amount * Math.max(nums, 0);
        } else {
            amount = FirstSendGiftDiscountManager.INSTANCE.getTotalAmount(giftBean, nums);
        }
        return amount;
    }

    /**
     * The resend dialog last created by showResendGiftDialog; each call replaces it with a new
     * one.
     */
    private CustomDialogNew resendDialog;

    /**
     * Holds the view weakly, so the dialog's listener does not keep it alive. OK replays sendGift
     * with the stored bean if the view still exists, and cancel does nothing.
     */
    private static class WeakResendGiftDialogDismissListener extends CustomDialogNew.DismissListener {
        private WeakReference<ImChatGiftTopbar> topbarRef;
        private GiftCustomRepeatBean repeatBean;

        public WeakResendGiftDialogDismissListener(ImChatGiftTopbar topbar, GiftCustomRepeatBean repeatBean) {
            this.topbarRef = new WeakReference<>(topbar);
            this.repeatBean = repeatBean;
        }

        @Override
        public void onCLickOk() {
            ImChatGiftTopbar imChatGiftTopbar = null;
            if (topbarRef != null && topbarRef.get() != null) {
                imChatGiftTopbar = topbarRef.get();
                imChatGiftTopbar.sendGift(repeatBean);
            }

        }

        @Override
        public void Trigger(Object Obj) {

        }

        @Override
        public void onClickCancel() {
        }
    }

    //连发 - 点击回调
    private GiftBurstViewV2.Listener burstListener = new GiftBurstViewV2.Listener() {

        @Override
        public void onBurstClick() {
            // Each burst tap sends without a custom bean, so it counts as a plain repeat, and then
            // shows the updated repeat count.
            LogManager.getInstance().writeLog("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            boolean isLandscape = bottomData.landscape;
            sendGift(null);
            if (bottomData != null && bottomData.burstsBean != null) {
                burstViewV2.setRepeatCount(bottomData.burstsBean.repeatCount);
            }
        }

        @Override
        public void onBurstLongClick() {
            // A long click sends one repeat per callback and does not update the count display.
            LogManager.getInstance().writeLog("giftviewSendclick", "GiftBottomView---点击连发礼物的长按连发按钮(*长按*)-----circle_burst_view");
            boolean isLandscape = bottomData.landscape;
            sendGift(null);
        }
    };

    public void showResendGiftDialog() {
        // Shows a resend prompt only when a burst gift exists and its real amount times the
        // receiver count fits the cached balance; 100 × 3 = 300 against a balance of 250 shows
        // nothing. OK replays pendingRepeatBean.
        String giftName = null;
        boolean overBalance = false;//花椒豆余额不足
        if (bottomData != null && bottomData.burstsBean != null && bottomData.burstsBean.giftBean != null) {
            giftName = bottomData.burstsBean.giftBean.giftname;
            overBalance = (bottomData.burstsBean.giftBean.getRealAmount() * bottomData.getReceiverCount() > MyWalletCache.getBraleFenDouBalance());
        }
        if (!TextUtils.isEmpty(giftName) && !overBalance) {
            new StringBuilder().append("showNoEnoughBraleFenDialog showResendGiftDialog giftName:").append(giftName);
            resendDialog = new CustomDialogNew(getContext());
            resendDialog.setCanceledOnTouchOutside(false);
            resendDialog.setTitleText(StringUtils.getString(R.string.resend_gift_title));
            resendDialog.setContentText(StringUtils.getString(R.string.resend_gift_content, giftName));
            resendDialog.setConfirmText(StringUtils.getString(R.string.resend_gift_ok));
            resendDialog.setDismissListener(new ImChatGiftTopbar.WeakResendGiftDialogDismissListener(this, pendingRepeatBean));
            resendDialog.show();
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Messages are ignored once the activity is finishing; a 600 tick then posts no successor,
        // which ends its countdown chain.
        if (isActivityFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1://取消监听手势
                handler.removeMessages(1);
                burstViewV2.stopLongClick();
                break;
            case 2:
                handler.removeMessages(2);
                if (bottomData != null && bottomData.selectedGift != null) {
                    //先判断是否是特殊礼物
                    GiftModel giftModel = bottomData.selectedGift;
                    if (giftModel.isFunnyRepeatGift() && !bottomData.landscape) {//竖屏趣味连发礼物
                        // In portrait, funny repeat gifts hand control to FUNNY_REPEAT_CLICK
                        // instead of starting the vote animation.
                        eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.FUNNY_REPEAT_CLICK, "clickrepeat"));
                        return;
                    }
                    if (bottomData.selectedGift.icon != null) {
                        voteTexture.setLandscape(bottomData.landscape);
                        voteTexture.setVisibility(VISIBLE);
                        // 设置longpress动画
                        voteTexture.startVote(bottomData.selectedGift.icon, burstViewV2);
                    }
                }
                break;
            case 600:
                // Each tick shows the seconds left, keeps sending disabled and posts itself again
                // after one second. With waitRemaining 3 it shows 3, 2 and 1, and the fourth tick,
                // about 3 s later, re-enables the button.
                if (bottomData.waitRemaining > 0) {
                    sendButton.setSendEnabled(false);
                    sendButton.setSendText(bottomData.waitRemaining + StringUtils.getString(R.string.wait_seconds_suffix));
                    bottomData.waitRemaining--;
                    handler.sendEmptyMessageDelayed(600, 1000);
                } else {
                    sendButton.setSendEnabled(true);
                    sendButton.setSendText(StringUtils.getString(R.string.send_gift_button));
                    handler.removeMessages(600);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        //先处理圆形 点击连击按钮
        if (v.getId() == R.id.circle_burst_view) {
            // A tap on the circle burst view sends one repeat and replays the bounce;
            // clearAnimation lets the tap restart a bounce that is still running. The id checks
            // below do not match this view.
            LogManager.getInstance().writeLog("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
            boolean isLandscape = bottomData.landscape;
            sendGift(null);
            v.clearAnimation();
            v.startAnimation(scaleAnimation); // 开启动画
        }

        int id = v.getId();
        if (id == R.id.receiver_container) {
            //点击选择接收者
            if (topbarListener != null) {
                topbarListener.onChooseReceiveClicked();
            }
        } else if (id == R.id.anonymous_label) {
            if (bottomData != null && bottomData.receiver != null) {
                // The anonymous rules page opens only when a receiver is set, and it gets that
                // receiver's uid.
                JumpUtils.H5Inner.with(H5UrlConstants.ANONYMOUS_RULE).setUserId(bottomData.receiver.uid).start(getContext());
            }
        }
    }

    private JSONObject buildSendJson(GiftCustomRepeatBean customRepeatBean) {

        // Builds the send params and updates the burst state along the way. For repeatable gifts,
        // a custom count above 1 becomes a one-shot repeat with its own id; otherwise the tap
        // joins or starts a burst. Returns null when a funny gift lacks balance or the tap comes
        // too fast; a JSON error is logged and the partly filled object is returned.
        JSONObject paramsObj = new JSONObject();
        try {
            if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift()) {
                if (customRepeatBean != null && customRepeatBean.number > 1) {  //自定义连发是一次连发构建
                    //repeatId
                    LogManager.getInstance().writeLog("giftviewSendclick", "发送固定连发礼物-----repeatBean.number=" + customRepeatBean.number);
                    // A custom count counts as a single repeat step with a new id, and no repeat
                    // window is opened for it.
                    bottomData.burstsBean.repeatCount = 1;
                    bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getReceiverUids(), bottomData.feedId);
                    toastCounter = 0;
                    paramsObj.put("repeatId", bottomData.burstsBean.repeatId);
                    //repeatNum
                    paramsObj.put("repeatNum", bottomData.burstsBean.repeatCount);
                    //amount
                    paramsObj.put("customRepeat", buildCustomRepeatJson(customRepeatBean));
                    startRepeatTimer(false);
                } else {
                    long sendGiftTime = System.currentTimeMillis();//发送礼物时间
                    // repeatNum is the pending long-click amount when one is set, and 1 otherwise.
                    int repeatNum = bottomData.burstsBean.addRepeatNum > 0 ? bottomData.burstsBean.addRepeatNum : 1;
                    long t = sendGiftTime - bottomData.burstsBean.lastSendTime;
                    // A new burst starts when the window has passed, for PK free gifts, or after
                    // onFinish set hadFinish. With the 2000 ms IM window, a tap 2500 ms later
                    // starts over with a new id and repeatCount = repeatNum, while a tap 800 ms
                    // later adds to the count.
                    if (t > getRepeatWaitMillis() || bottomData.burstsBean.giftBean.isPKFreeGift() || bottomData.burstsBean.hadFinish) {//连发停止或pk连发都是重新开始
                        bottomData.burstsBean.repeatCount = repeatNum;
                        bottomData.burstsBean.hadFinish = false;
                        bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getReceiverUids(), bottomData.feedId);
                        toastCounter = 0;
                    } else {//累计
                        bottomData.burstsBean.repeatCount += repeatNum;
                        toastCounter++;
                    }
                    LogManager.getInstance().writeLog("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + bottomData.burstsBean.repeatCount);
                    //repeatId
                    lastRepeatId = bottomData.burstsBean.repeatId;
                    paramsObj.put("repeatId", bottomData.burstsBean.repeatId);
                    //repeatNum
                    paramsObj.put("repeatNum", bottomData.burstsBean.repeatCount);
                    JSONObject repeatObj = new JSONObject();
                    repeatObj.put("number", repeatNum);
                    // keepRepeat carries this tap's increment, while repeatNum carries the running
                    // total.
                    paramsObj.put("keepRepeat", repeatObj);

                    //checkRepeat
                    if (bottomData.burstsBean.giftBean.isFunnyRepeatGift() && !checkFunnyGiftBalance(bottomData.burstsBean.repeatCount, repeatNum)) {
                        notifyFunnyRepeatOver("checkRepeatGift");
                        return null;
                    }

                    int accountType = bottomData.beikeMode ? 909 : PaymentMethod.getCurrentMethod();
                    if (bottomData.burstsBean.giftBean.isPKFreeGift() || GiftBaseCache.isFeedPlatform(bottomData.platform)) {
                        startRepeatTimer(false);
                    } else {
                        // If this tap's increment exceeds the max count for the account type, no
                        // window is opened.
                        if (bottomData.getMaxRepeatCount(accountType) < repeatNum) {
                            startRepeatTimer(false);
                        } else {
                            startRepeatTimer(true);
                        }
                    }

                    //重置加号值
                    bottomData.burstsBean.addRepeatNum = 0;
                    // Pacing: within repeatWaitTime seconds of the last send, the tap is not sent
                    // and the count drops by one, staying at least 1. lastSendTime is left
                    // unchanged, so the next tap is measured from the last real send.
                    if (t < (long) (bottomData.repeatWaitTime * 1000)) { //发送连发礼物太快，延时策略执行
                        LogManager.getInstance().writeLog("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                        if (toastCounter % 20 == 1) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_send_too_fast));
                        }
                        if (bottomData.burstsBean.repeatCount > 1) {
                            bottomData.burstsBean.repeatCount -= 1;
                        }
                        return null;
                    }
                    bottomData.burstsBean.lastSendTime = System.currentTimeMillis();
                }
            }
            // add proomid for share
            if (!TextUtils.isEmpty(bottomData.proomId)) {
                // Added only when a proom id was set through SET_PROOM_ID.
                paramsObj.put("proomid", bottomData.proomId);
            }
            // 3D礼物添加虚拟信息到礼物扩展中
            if (bottomData.selectedGift != null && bottomData.selectedGift.isVirtualGift() && !TextUtils.isEmpty(bottomData.virtualImage)) {
                // virtualimage is added only when sendGift built one for a virtual gift.
                paramsObj.put("virtualimage", bottomData.virtualImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsObj;
    }

    private JSONObject buildCustomJson(GiftCustomRepeatBean customRepeatBean) {
        // Builds the params for a tap batch: repeatCount becomes the batch size, a new repeat id
        // is made, and custom=1 marks the request, which onGiftSendSuccess reads. A non-repeatable
        // gift or a null bean yields an empty object, not null.
        JSONObject paramsObj = new JSONObject();
        try {
            if (bottomData.burstsBean.giftBean.isSupportRepeatSendGift() && customRepeatBean != null) {  //自定义连发是一次连发构建

                bottomData.burstsBean.repeatCount = (int) customRepeatBean.number;
                bottomData.burstsBean.repeatId = generateRepeatId(bottomData.getReceiverUids(), bottomData.feedId);
                toastCounter = 0;
                //repeatId
                paramsObj.put("repeatId", bottomData.burstsBean.repeatId);
                //repeatNum
                paramsObj.put("repeatNum", bottomData.burstsBean.repeatCount);
                paramsObj.put("custom", 1);
                //amount
                paramsObj.put("customRepeat", buildCustomRepeatJson(customRepeatBean));
                // startRepeatTimer(false) returns at once, so flushing a batch never opens a new
                // window.
                startRepeatTimer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsObj;
    }

    void parseWaitTime(GiftModel gift, JSONObject results) {
        // Reads both values from results.data; a missing key or a negative value keeps the
        // previous one. For example, data {"repeat_wait_time":0.5,"wait_time":3} sets a 500 ms
        // pacing threshold and a 3-second wait countdown.
        if (gift == null || results == null) {
            return;
        }
        JSONObject dataObject = results.optJSONObject("data");
        if (dataObject != null) {
            if (dataObject.has("repeat_wait_time")) {
                float repeatWaitTime = (float) dataObject.optDouble("repeat_wait_time", 0.0);
                if (repeatWaitTime >= 0) {
                    bottomData.repeatWaitTime = repeatWaitTime;
                }
            }
            if (dataObject.has("wait_time")) {
                int repeatWaitTime = dataObject.optInt("wait_time", 0);
                if (repeatWaitTime >= 0) {
                    bottomData.waitTime = repeatWaitTime;
                }
            }
        }
    }

    void startRepeatCountdown() {
        // Restarts the countdown from waitTime. Pending 600 messages are removed first so only one
        // tick chain runs, and a waitTime of 0 starts nothing.
        bottomData.waitRemaining = bottomData.waitTime;
        if (bottomData.waitRemaining > 0) {
            handler.removeMessages(600);
            handler.sendEmptyMessage(600);
        }
    }

    /**
     * Counts the taps that joined the current burst. It is reset to 0 when a new burst or custom
     * repeat starts, and it spaces out the too-fast toast.
     */
    private int toastCounter = 0;

    private void notifyFunnyRepeatOver(String from) {
        // Posts FUNNY_REPEAT_OVER only for funny repeat gifts in portrait; the from text names the
        // caller.
        if (bottomData.selectedGift != null) {
            if (bottomData.selectedGift.isFunnyRepeatGift() && !bottomData.landscape) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.FUNNY_REPEAT_OVER, from));
            }
        }
    }

    public void bindEventSubject(GiftEventSubject eventSubject) {
        // Shares one subject with the send manager, the repeat manager, the burst view and the
        // send button, and registers this view as an observer so onGiftEvent receives events.
        this.eventSubject = eventSubject;
        sendManager.setEventSubject(this.eventSubject);
        repeatGiftManager.setEventSubject(this.eventSubject);
        burstViewV2.setEventSubject(this.eventSubject);
        this.eventSubject.addObserver(this);
        sendButton.setEventSubject(this.eventSubject);
    }

    /**
     * 页面已结束时跳过发送回调，否则按当前选中礼物恢复发送按钮状态
     */
    private boolean shouldSkipSend(GiftModel gift) {
        if (isActivityFinishing()) {
            return true;
        }
        // The button is touched only when the result is for the selected gift and, on group
        // platforms, a receiver exists.
        if (sendButton != null && bottomData.selectedGift != null && TextUtils.equals(gift.giftid, bottomData.selectedGift.giftid)) {
            if (!hasNoReceiver()) {
                sendButton.setSendEnabled(bottomData.selectedGift.canSendPKFreeGift());
            }
        }
        return false;
    }
}
