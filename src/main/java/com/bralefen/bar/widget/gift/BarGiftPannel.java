/*
 * A panel view for sending heart or star gifts to one receiver, which plays flying-icon effects on
 * a BarSurface. A two-page ViewPager picks the gift. A tap sends one gift through BarGiftSender. A
 * long press starts a background loop that plays an effect every 100 ms and hands counts to the
 * sender on the UI thread in batches of up to ten, until the finger lifts or the sender refuses.
 * The sender reports back through BarGiftPannelListener to refresh the remaining-count label, stop
 * the loop, or open the recharge or first-star dialogs. Incoming gift messages are queued and
 * replayed by one task submitted through BarSurface, guarded by the consuming flag under the
 * panel's monitor.
 */
package com.bralefen.bar.widget.gift;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.message.BarGiftMessage;
import com.bralefen.bar.widget.BarConfirmDialog;
import com.bralefen.bar.widget.BarFirstStarDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.main.explore.activity.BannerIndicator;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 酒吧选择礼物面板
 */
public class BarGiftPannel extends ConstraintLayout implements ViewPager.OnPageChangeListener, WeakHandler.IHandler {

    private static final String TAG = "bar-giftpannel";
    /**
     * Icons loaded once at class load and shared by every panel; initView reloads whichever is
     * null, for example after clearBitmaps.
     */
    private static Bitmap heartBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_send_heart"));
    private static Bitmap starBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_send_star"));

    /**
     * showCountTip re-posts this message each time, so the count tip hides 2000 ms after the last
     * effect.
     */
    private static final int MSG_HIDE_COUNT = 1001;
    private static final int HIDE_COUNT_DELAY_MS = 2000;
    /**
     * The hold loop ticks every GIFT_INTERVAL_MS and commits once COMBO_THRESHOLD ticks pile up,
     * so a held button sends a batch of 10 about once per second.
     */
    private static final int COMBO_THRESHOLD = 10;
    private static final int GIFT_INTERVAL_MS = 100;
    private ViewPager viewPager;
    private BarGiftAdapter adapter;
    private BannerIndicator indicator;
    private TextView titleText;
    private TextView leftCountText;
    private ImageView leftIcon;
    private TextView starTipsText;
    private GiftMultiplyView multiplyView;
    private String receiverId;
    private String targetName = "Ta";
    private String liveId;
    private String from;
    private BarGiftSender sender = new BarGiftSender();
    /**
     * Set by startSendLoop and cleared by stopSendLoop; the send thread reads it each tick to know
     * when to leave its loop.
     */
    private boolean holding = false;
    private BarConfirmDialog rechargeDialog;
    private BarFirstStarDialog firstStarDialog;
    private PermissionManager permissionManager = new PermissionManager();
    private Vibrator vibrator = null;
    private BarSurface surface;
    /**
     * True while page 0 (heart) is selected; sender count callbacks for the other gift kind are
     * ignored so the label only shows the current tab's count.
     */
    private boolean heartTab = true;
    private HeartSendRepeatListener repeatListener;
    /**
     * Reference to the hold loop thread; stopSendLoop drops it so the next long press builds a new
     * thread.
     */
    private Thread sendThread;

    private Future consumeFuture;
    /**
     * True while a consume task is queued or running; read and written under the panel's monitor
     * in startConsume and at the end of consumeTask.
     */
    private boolean consuming;
    /**
     * Unbounded queue filled by receiveGiftMessage and drained by consumeTask on another thread.
     */
    private LinkedBlockingQueue<SimpleGift> giftQueue;

    public BarGiftPannel(Context context) {
        this(context, null);
    }

    public BarGiftPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        giftQueue = new LinkedBlockingQueue<>();
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        if (heartBitmap == null) {
            heartBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_send_heart"));
        }
        if (starBitmap == null) {
            starBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_send_star"));
        }
        LayoutInflater.from(context).inflate(R.layout.bar_gift_pannel, this);
        viewPager = findViewById(R.id.bar_gift_view_pager);
        indicator = findViewById(R.id.bar_gift_banner_indicator);
        titleText = findViewById(R.id.bar_gift_pannel_title);
        leftIcon = findViewById(R.id.bar_gift_pannel_left_icon);
        leftCountText = findViewById(R.id.bar_gift_send_left_count);
        starTipsText = findViewById(R.id.bar_gift_pannel_star_tips);

        // A limit of 2 keeps both gift pages built, so the transformer can draw the side page next
        // to the centred one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new BarGiftPagerTransformer(viewPager));
        adapter = new BarGiftAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        multiplyView = findViewById(R.id.bar_gift_pannel_multi_view);
        multiplyView.setTypeface(GlobalFunctionsLite.getTypeface());
        View leftTouch = findViewById(R.id.bar_gift_pager_eventview_left);
        // The side strips forward raw touches to the pager so swipes starting on them still
        // scroll; returning false lets the click listener fire as well.
        leftTouch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.onTouchEvent(event);
                return false;
            }
        });
        leftTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the left strip centres the heart page and the right strip the star page.
                viewPager.setCurrentItem(0);
            }
        });
        View rightTouch = findViewById(R.id.bar_gift_pager_eventview_right);
        rightTouch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.onTouchEvent(event);
                return false;
            }
        });
        rightTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // Needs the adapter, indicator and star tips view set up above.
        setupGifts();

        // Tapping the area above the panel hides it.
        findViewById(R.id.bar_gift_pannel_topholderview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisible(false);
            }
        });
        // Both the icon and the count open payment, but onRechargeClick acts only on the star tab.
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRechargeClick();
            }
        });
        leftCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRechargeClick();
            }
        });
        // 拦截点击
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Builds the heart item at index 0 and the star item at index 1; these indexes must match
     * pager positions, because onPageSelected treats position 0 as the heart tab. It also wires
     * the tap and hold actions and the sender's callbacks.
     */
    public void setupGifts() {
        List<BarGiftAdapter.BarGiftItem> gifts = new ArrayList<>();
        gifts.add(new BarGiftAdapter.BarGiftItem(true,
                BarResManager.getInstance().getResPath("bar_pannel_heart"), 0));
        gifts.add(new BarGiftAdapter.BarGiftItem(false,
                BarResManager.getInstance().getResPath("bar_pannel_star"), 1));
        adapter.setItems(gifts);
        indicator.setCount(gifts.size());
        indicator.setPosition(0);
        adapter.setAction(new BarGiftAdapter.BarGiftAction() {
            @Override
            public void onRelease() {
                stopSendLoop();
            }

            @Override
            public void onGiftClick(final BarGiftAdapter.BarGiftItem item) {
                // A tap on the centred item sends one gift; a tap on the side item only scrolls to
                // it. The click is reported in both cases.
                if (item.index == viewPager.getCurrentItem()) {
                    sender.setTarget(receiverId, item.isHeart, liveId);
                    // The effect plays and send(1) goes out only when the sender allows it.
                    if (sender.canSend()) {
                        showGiftEffect(item, 1);
                        sender.send(1);
                    }
                } else {
                    viewPager.setCurrentItem(item.index);
                }
                reportLaunchClick(item.isHeart);
            }

            @Override
            public void onGiftLongClick(final BarGiftAdapter.BarGiftItem item) {
                // A long press starts the loop only for the centred item.
                if (item.index == viewPager.getCurrentItem()) {
                    startSendLoop(item);
                }
            }
        });
        sender.setPannelListener(new BarGiftPannelListener() {
            @Override
            public void onNeedRefresh() {
                showRechargeDialog();
            }

            @Override
            public void onHeartCountChanged(boolean isHeart, long count) {
                // 只更新UI不做其他操作
                if (heartTab != isHeart) {
                    return;
                }
                if (leftCountText == null) {
                    return;
                }
                // The heart count goes through a formatted string, while the star count is shown
                // as the number followed by " >".
                if (isHeart) {
                    leftCountText.setText(StringUtilsLite.getString(R.string.bar_heart_today_left, count));
                } else {
                    leftCountText.setText(count + " >");
                }

            }

            @Override
            public void onCountUpdated(boolean isHeart, long count, boolean refresh) {
                if (heartTab != isHeart) {
                    return;
                }
                if (leftCountText == null) {
                    return;
                }
                if (isHeart) {
                    leftCountText.setText(StringUtilsLite.getString(R.string.bar_heart_today_left, count));
                } else {
                    leftCountText.setText(count + " >");
                }
                // When the sender reports a refreshed count, any hold loop in progress ends.
                if (refresh) {
                    // 停止连续发送
                    stopSendLoop();
                }
            }

            @Override
            public void onNeedFirstStar() {
                showFirstStarDialog();
            }
        });

        // The star tip text is filled with the star payment value from BarResManager.
        starTipsText.setText(StringUtilsLite.getString(R.string.bar_heart_pannel_gaoliang, BarResManager.getInstance().getStarPayment()));
    }

    /**
     * Only flips the flag and drops the reference; the running thread notices on its next check
     * and flushes its unsent count before ending.
     */
    public void stopSendLoop() {
        if (holding) {
            holding = false;
            sendThread = null;
        }
    }

    private void reportLaunchClick(boolean isHeart) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_HeartPanel_LaunchHeartBtnClick",
                "from", from, "launch", isHeart ? "0" : "1");
    }

    /**
     * Worked example: after 25 allowed ticks the loop commits 10 at tick 10 and 10 at tick 20, and
     * on release flushes the last 5 with sendDelayed(5, 500). If the sender refuses on tick 7, the
     * refused tick is removed, leaving 6, and sendDelayed(6, 400) goes out.
     */
    private void startSendLoop(final BarGiftAdapter.BarGiftItem item) {
        reportLaunchClick(item.isHeart);
        holding = true;
        // A new thread is built only when no reference is held; any error from start is caught and
        // printed.
        if (sendThread == null) {
            sendThread = new Thread() {
                @Override
                public void run() {
                    // The target is set once on the loop thread, so all ticks of one hold go to
                    // the same receiver and gift kind.
                    sender.setTarget(receiverId, item.isHeart, liveId);
                    int count = 0;
                    int index = 0;
                    while (true) {
                        // The flag is checked before the sleep, so a release during a sleep still
                        // lets that one tick be counted and shown.
                        if (!holding) {
                            break;
                        }
                        try {
                            Thread.sleep(GIFT_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                        // index counts every tick of this hold and feeds the on-screen running
                        // number; count holds only the ticks not yet handed to the sender.
                        index++;
                        if (sender.canSend()) {
                            showGiftEffectAsync(item, index);
                            if (count >= COMBO_THRESHOLD) {
                                commitGiftCount(count);
                                count = 0;
                            }
                        } else {
                            // The refused tick was already counted, so it is taken back. Stopping
                            // the loop makes the next check exit, and zeroing count stops the
                            // after-loop flush from sending the same gifts twice.
                            count--;
                            stopSendLoop();
                            if (count > 0) {
                                if (count < COMBO_THRESHOLD) {
                                    // The delay is the rest of the current ten-tick window, for
                                    // example 6 unsent gives (10 - 6) * 100 = 400 ms.
                                    flushGiftBatch(count, (COMBO_THRESHOLD - count) * GIFT_INTERVAL_MS);
                                } else {
                                    commitGiftCount(count);
                                }
                                count = 0;
                            }
                        }
                    }
                    //抬手关闭的时候再检查一次，防止漏发
                    if (count > 0) {
                        // Same split as the refusal path: 3 unsent at release gives sendDelayed(3,
                        // 700), while 10 or more are sent at once.
                        if (count < COMBO_THRESHOLD) {
                            flushGiftBatch(count, (COMBO_THRESHOLD - count) * GIFT_INTERVAL_MS);
                        } else {
                            commitGiftCount(count);
                        }
                    }
                }
            };
        }
        try {
            sendThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so that sender.send runs on the UI thread, as it does on the tap
     * path.
     */
    private void commitGiftCount(final int count) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sender.send(count);
            }
        });
    }

    /**
     * Also runs on the UI thread; the sender is given the count and the delay for this batch.
     */
    private void flushGiftBatch(final int count, final int delay) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sender.sendDelayed(count, delay);
            }
        });
    }

    private void showGiftEffectAsync(final BarGiftAdapter.BarGiftItem item, final int count) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGiftEffect(item, count);
            }
        });
    }

    /**
     * Does nothing, not even vibration or the tip, while no surface is set. Vibration happens only
     * after requestVibrate has been granted.
     */
    private void showGiftEffect(BarGiftAdapter.BarGiftItem item, int count) {
        if (surface == null) {
            return;
        }
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        if (item.isHeart) {
            surface.addPraise(heartBitmap);
        } else {
            surface.addPraise(starBitmap);
        }
        if (repeatListener != null) {
            repeatListener.onRepeat(count);
        }
        showCountTip(count);
    }

    /**
     * Runs after the first-star dialog is confirmed. It shows the label value from
     * getStarCountAfterSend before calling send(1), with no canSend check.
     */
    private void showStarEffect() {
        if (surface == null) {
            return;
        }
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        surface.addPraise(starBitmap);

        if (repeatListener != null) {
            repeatListener.onRepeat(1);
        }
        showCountTip(1);

        leftCountText.setText(sender.getStarCountAfterSend() + " >");
        sender.send(1);
    }

    private void showCountTip(int count) {
        // 仅在没有直播间ID时显示连发数量
        if (TextUtils.isEmpty(liveId)) {
            // Removing the pending hide first means steady effects every 100 ms keep the tip up
            // until 2 s after the last one.
            handler.removeMessages(MSG_HIDE_COUNT);
            multiplyView.setVisibility(VISIBLE);
            multiplyView.setText(count + "");
            handler.sendEmptyMessageDelayed(MSG_HIDE_COUNT, HIDE_COUNT_DELAY_MS);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.setPosition(position);
        }
        // Page 0 is the heart tab, matching the item indexes set in setupGifts.
        heartTab = position == 0;
        refreshTabUi();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Redraws the title, count label, icon and star tips for the current tab from the sender's
     * cached counts.
     */
    private void refreshTabUi() {
        if (heartTab) {
            titleText.setText(StringUtilsLite.getString(R.string.bar_heart_pannel_title_1, targetName));
            leftCountText.setText(StringUtilsLite.getString(R.string.bar_heart_today_left, sender.getHeartCount()));
            leftIcon.setImageResource(R.drawable.ic_bar_card_heart);
            starTipsText.setVisibility(GONE);
        } else {
            titleText.setText(StringUtilsLite.getString(R.string.bar_heart_pannel_title_2, targetName));
            leftCountText.setText(sender.getStarCount() + " >");
            leftIcon.setImageResource(R.drawable.beans_ic_icon);
            starTipsText.setVisibility(VISIBLE);
        }
    }

    private void onRechargeClick() {
        if (!heartTab) {
            openPayment();
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_HighlightPanel_RechargeBtnClick", "from", from);
        }
    }

    public void setBarSurface(BarSurface surface) {
        this.surface = surface;
    }

    /**
     * The sender is told before the visibility changes. Hiding from the star page moves the pager
     * back to page 0, which fires onPageSelected and sets heartTab back to true.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            sender.onShow();
            refreshTabUi();
        } else {
            sender.onHide();
        }
        setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Stored for later sends and titles; a hold loop in progress keeps the target it already set.
     */
    public void setReceiverData(String receiverId, String liveId, String targetName, String from) {
        this.receiverId = receiverId;
        this.liveId = liveId;
        this.targetName = targetName;
        this.from = from;
    }

    public void setSenderLisener(BarGiftSender.BarGiftSendListener listener) {
        sender.setSendListener(listener);
    }

    public void setHeartStarListener(BarGiftSender.BarHeartStarListener listener) {
        sender.setHeartStarListener(listener);
    }

    /**
     * The vibrator is assigned only when permission is granted and cleared on denial; effects skip
     * vibration while it is null.
     */
    public void requestVibrate() {
        permissionManager.requestPermission(getContext(), Manifest.permission.VIBRATE, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onGranted() {
                vibrator = (Vibrator) AppEnvLite.getContext().getSystemService(AppEnvLite.getContext().VIBRATOR_SERVICE);
            }

            @Override
            public void onDenied() {
                vibrator = null;
            }
        });
    }

    /**
     * A new dialog is built on each request, and its reference is kept so dismissDialogs can close
     * it; confirming opens payment.
     */
    private void showRechargeDialog() {
        rechargeDialog = new BarConfirmDialog(getContext());
        rechargeDialog.setTitleText(StringUtilsLite.getString(R.string.bar_star_recharge_title));
        rechargeDialog.setContentText(StringUtilsLite.getString(R.string.bar_star_recharge_content));
        rechargeDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                openPayment();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        rechargeDialog.show();
    }

    private void openPayment() {
        ARouter.getInstance().build("/activity/payment_dialog").navigation(getContext());
    }

    /**
     * On a charge result, delivered on the main thread, the sender reloads the balance so star
     * counts reflect the top-up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
        sender.refreshBalance();
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so it closes only through its
     * buttons; confirming sends the first star through showStarEffect.
     */
    private void showFirstStarDialog() {
        firstStarDialog = new BarFirstStarDialog(getContext());
        firstStarDialog.setTitleText(StringUtilsLite.getString(R.string.bar_star_send_title));
        firstStarDialog.setContentText(StringUtilsLite.getString(R.string.bar_star_send_content));
        firstStarDialog.setStarName(StringUtilsLite.getString(R.string.bar_star_send_value, BarResManager.getInstance().getStarPayment()));
        firstStarDialog.setCanceledOnTouchOutside(false);
        firstStarDialog.setCancelable(false);
        firstStarDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                showStarEffect();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        firstStarDialog.show();
    }

    /**
     * Closes whichever dialogs are showing, then hides the panel only if it is currently shown.
     */
    public void dismissDialogs() {
        if (firstStarDialog != null && firstStarDialog.isShowing()) {
            firstStarDialog.dismiss();
        }
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
        if (isShown()) {
            setPanelVisible(false);
        }
    }

    /**
     * Drops pending tip-hide messages so the handler does not reach the view later, then releases
     * the sender.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        sender.release();
    }

    /**
     * This handler delivers MSG_HIDE_COUNT back to handleMessage below.
     */
    private WeakHandler handler = new WeakHandler(this);

    public void receiveGiftMessage(BarGiftMessage message) {
        // A repeat_type of 1 maps to a heart and any other value to a star; repeat_num becomes the
        // number of effects to replay.
        SimpleGift gift = new SimpleGift(message.repeat_type == 1, message.repeat_num);
        giftQueue.add(gift);
        startConsume();
    }

    /**
     * Submits a new consume task only when none is marked running or the last one has ended or
     * been cancelled. The monitor stops two callers from submitting two tasks, and errors from
     * submission are caught and printed.
     */
    private void startConsume() {
        try {
            synchronized (this) {
                if (!consuming || consumeFuture == null || consumeFuture.isCancelled() || consumeFuture.isDone()) {
                    consuming = true;
                    consumeFuture = BarSurface.submitTask(consumeTask);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the queue, playing one effect per unit of count with a 100 ms gap; a gift with count
     * 3 takes about 300 ms. On exit it clears consuming under the monitor and restarts itself if a
     * gift arrived after the loop's last size check.
     */
    private Runnable consumeTask = new Runnable() {
        @Override
        public void run() {
            while (consuming && giftQueue.size() > 0) {
                SimpleGift gift = giftQueue.poll();
                if (gift != null) {
                    Bitmap frame = gift.isHeart ? heartBitmap : starBitmap;
                    for (int i = 0; i < gift.count; i++) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each effect is posted to the UI thread because the surface and
                                // vibrator are view-side objects and this loop runs on a pool
                                // thread.
                                surface.addPraise(frame);
                                if (vibrator != null) {
                                    vibrator.vibrate(100);
                                }
                            }
                        });
                        try {
                            Thread.sleep(GIFT_INTERVAL_MS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            synchronized (BarGiftPannel.this) {
                consuming = false;
                if (giftQueue.size() > 0) {
                    startConsume();
                }
            }
        }
    };

    /**
     * One queued incoming gift: its kind and how many effects to replay.
     */
    public static class SimpleGift {
        public boolean isHeart;
        public int count;

        public SimpleGift(boolean isHeart, int count) {
            this.isHeart = isHeart;
            this.count = count;
        }
    }

    /**
     * Drops the shared icons; the next panel construction reloads them in initView.
     */
    public static void clearBitmaps() {
        heartBitmap = null;
        starBitmap = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clears and hides the count tip once no effect has re-posted the message for
        // HIDE_COUNT_DELAY_MS.
        if (msg.what == MSG_HIDE_COUNT) {
            if (multiplyView != null) {
                multiplyView.setText("");
                multiplyView.setVisibility(GONE);
            }
        }
    }

    public void setSendRepeatLisener(HeartSendRepeatListener listener) {
        repeatListener = listener;
    }

    /**
     * Called for each effect shown by tap or hold with the running number for this press;
     * showStarEffect passes 1.
     */
    public interface HeartSendRepeatListener {
        void onRepeat(int count);
    }

    /**
     * Callbacks from BarGiftSender; the panel implements all of them in setupGifts, where
     * onNeedRefresh opens the recharge dialog.
     */
    public interface BarGiftPannelListener {
        /**
         * 需要充值
         */
        void onNeedRefresh();

        /**
         * 更新心或星数量
         *
         * @param isHeart 是否是心
         * @param count   数量
         */
        void onHeartCountChanged(boolean isHeart, long count);

        /**
         * 更新心或星数量
         *
         * @param count   心或者星的数量
         * @param refresh 是否刷新过数量
         */
        void onCountUpdated(boolean isHeart, long count, boolean refresh);

        /**
         * Asks for confirmation before the first star is sent; the panel answers with the
         * first-star dialog.
         */
        void onNeedFirstStar();
    }
}
