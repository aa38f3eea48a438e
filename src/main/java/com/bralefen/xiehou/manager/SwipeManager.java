/*
 * Runs a swipeable stack of feed cards. It fetches cards from the server, loads them into a
 * XiehouStackAdapter, plays the top card through a SwipePlayManager and reports each left or right
 * swipe back to the server. A server-supplied count of remaining matches gates swiping; once it
 * reaches zero the stack is locked and a recharge dialog opens with a countdown fed by
 * MeetInfoManager, a like list and paid refresh options. One Handler runs all timers: a server
 * notice for the top card, a delayed auto-enter countdown on the direct button and the recharge
 * clock. The view setters must run before start(), and destroy() sets a flag that most late
 * callbacks check so they return early.
 */
package com.bralefen.xiehou.manager;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.cloudcontrol.XPackCloudControlHelper;
import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.nearby.xiehou.api.NearbyXiehouServices;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.XiehouLikeActivity;
import com.bralefen.xiehou.adapter.XiehouStackAdapter;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.bean.MeetListBean;
import com.bralefen.xiehou.bean.XiehouLikeBean;
import com.bralefen.xiehou.utils.AnimationUtils;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.CommonDialog;
import com.bralefen.xiehou.view.FilterDialog;
import com.bralefen.xiehou.view.RechargeDialog;
import com.bralefen.xiehou.view.SwipeStack;
import com.bralefen.xiehou.view.SwipeStackItemView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the views and dialogs it is handed. destroy() nulls many of them and the context, so
 * code that can run after destroy() must check the destroyed flag or null before touching them.
 */
public class SwipeManager {
    private Context context;
    private SwipeStack swipeStack;
    private XiehouStackAdapter stackAdapter;
    private SwipePlayManager playManager;
    private ImageView filterButton;
    private ImageView likeListButton;
    private ViewLoading loadingView;
    private ViewError errorView;
    private TextView tipView;
    private TextView badgeView;
    private TextView directButton;
    private ImageView likeView;
    private ImageView dislikeView;
    private View contentView;

    private FilterDialog filterDialog;
    private RechargeDialog rechargeDialog;
    private CommonDialog payConfirmDialog;
    private CommonDialog balanceDialog;

    /**
     * Set false in the constructor and true in destroy(). Network responses and posted runnables
     * check it first because they can arrive after the screen has been torn down.
     */
    private boolean destroyed;
    /**
     * 剩余匹配次数
     */
    private long remainingTimes = 0;
    /**
     * Either "bean" or "sun", chosen by the recharge dialog's two pay buttons just before the
     * confirm dialog opens. requestRefresh sends it as the "pay" parameter and uses it to pick the
     * message for a failed payment.
     */
    private String payType = "bean";

    /**
     * Bound to the looper of the thread that builds the manager. Every timer posts to this one
     * instance, and removeCallbacks on it is the only way the timers are stopped.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Only registered while the recharge dialog is shown: showRechargeDialog adds it and the
     * dialog's dismiss listener removes it. Each update carries the seconds left, which restart
     * the dialog clock.
     */
    MeetInfoManager.MeetInfoManagerListener meetInfoListener = new MeetInfoManager.MeetInfoManagerListener() {
        @Override
        public void onMeetInfoUpdate(long left, int cardNum) {
            if (rechargeDialog == null) {
                return;
            }
            remainingSeconds = left;
            // Removes any pending tick before posting. Without this, two clock chains would each
            // decrement remainingSeconds every second and the countdown would run twice as fast.
            handler.removeCallbacks(clockRunnable);
            handler.post(clockRunnable);
        }

        @Override
        public void onMeetInfoFailed() {

        }
    };

    private SwipeStackItemView topItemView;

    /**
     * Posted noticeDelay after startTimers for a logged-in user. noticeAnchor sets isNotified on
     * the card, so a card that stays on top through several timer restarts is reported only once.
     */
    private Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            FeedCardBean feed = getCurrentFeed();
            if (feed != null && !feed.isNotified) {
                noticeAnchor();
            }
        }
    };

    /**
     * Posted resetDelay after startTimers. If matches remain it starts the direct-button countdown
     * from 10; otherwise it only clears any countdown already queued.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            handler.removeCallbacks(countdownRunnable);
            // Starts at 10, so the button shows 10 down to 0. That is eleven labels, and enterMeet
            // fires about 10 seconds after the first tick.
            countdownSeconds = 10;
            if (remainingTimes > 0) {
                handler.post(countdownRunnable);

            }

        }
    };
    /**
     * Seconds shown on the direct button during the auto-enter countdown. Each tick displays it
     * and then decrements it, and enterMeet sets it to 0.
     */
    private int countdownSeconds = 10000;
    /**
     * Milliseconds: 50000 means the countdown begins 50 seconds after the current card's timers
     * start.
     */
    private int resetDelay = 50000;
    /**
     * Milliseconds: the server notice for the top card goes out 5 seconds after its timers start.
     */
    private int noticeDelay = 5000;
    /**
     * Repaints the direct button in its countdown style on each tick. It re-posts itself every
     * 1000 ms until the value reaches 0, then enters the meet.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (directButton != null) {
                directButton.setTextColor(Color.parseColor("#CCCCCC"));
                directButton.setText(countdownSeconds + "秒降临");
                directButton.setBackgroundResource(R.drawable.bg_direct_enter_countdown);
            }
            // The check comes after the repaint, so 0 is shown briefly before enterMeet resets the
            // button to its idle look.
            if (countdownSeconds == 0) {
                enterMeet();
            } else {
                countdownSeconds--;
                handler.postDelayed(countdownRunnable, 1000);
            }

        }
    };


    /**
     * 剩余时间，秒
     */
    private long remainingSeconds = 0;
    /**
     * Ticks once per second while the recharge dialog exists, writing the remaining time into the
     * dialog. At zero it reloads the meet list, whose response decides whether swiping is restored
     * or the dialog stays.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (rechargeDialog == null) {
                return;
            }
            if (rechargeDialog != null && rechargeDialog.countdownText != null) {
                // Converts seconds to milliseconds because TimeUtils.formatTime is given a
                // millisecond value with an HH:mm:ss pattern.
                rechargeDialog.countdownText.setText(TimeUtils.formatTime(remainingSeconds * 1000, "HH:mm:ss"));
            }

            if (remainingSeconds <= 0) {
                // Passes false, so any feeds returned are appended after the current position
                // rather than rebuilding the stack.
                loadMeetList(false);
            } else {
                remainingSeconds--;
                handler.postDelayed(clockRunnable, 1000);
            }

        }
    };


    //是否可以交互
    private boolean interactable;

    /**
     * Only stores the context. All views are supplied later through the setters, and start()
     * begins the work.
     */
    public SwipeManager(Context context) {
        this.context = context;
        destroyed = false;
    }

    /**
     * Built once and reused. Its confirm button routes to the payment screen through the ARouter
     * path, while cancel only closes it.
     */
    private void showBalanceDialog() {
        if (context == null) {
            return;
        }

        if (balanceDialog == null) {
            balanceDialog = new CommonDialog(context);
            balanceDialog.setTitleText("余额不足");
            balanceDialog.setMessage("当前余额不足，充值才可以继续邂逅主播，是否去充值?");
            balanceDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    balanceDialog.dismiss();
                }
            });
            balanceDialog.confirmButton.setText("充值");
            balanceDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    balanceDialog.dismiss();
                    // ARouter is given the stored context; this runs only from a click on a dialog
                    // built while the context was non-null.
                    ARouter.getInstance().build("/activity/payment_dialog").navigation(context);
                }
            });
        }
        balanceDialog.show();
    }

    /**
     * Built once; the gender preference is 0 for all, 1 for male and 2 for female. Each button
     * dismisses the dialog, bails out when offline or when the choice is unchanged, and otherwise
     * repaints the selection, stores it, broadcasts it and reloads with replacement.
     */
    private void showFilterDialog() {
        if (context == null) {
            return;
        }

        if (filterDialog == null) {
            filterDialog = new FilterDialog(context);
            filterDialog.allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                    if (!HttpUtilsLite.isNetworkConnected(context)) {
                        ToastUtils.showResToast(context, com.bralefen.network.R.string.network_unavailable);
                        return;
                    }
                    //已经是全部了，不重复刷新
                    if (PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0) == 0) {
                        return;
                    }
                    // Repainting before the reload gives the dialog the right selection the next
                    // time it opens, even though it has just been dismissed.
                    highlightFilterAll();
                    PreferenceCacheManagerLite.setInt("nearby_v2_local_gender_key", 0);
                    postGenderEvent(0);
                    // Passes true, so replaceFeeds rebuilds the stack for the new filter instead
                    // of appending to the old cards.
                    loadMeetList(true);
                }
            });
            filterDialog.maleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                    if (!HttpUtilsLite.isNetworkConnected(context)) {
                        ToastUtils.showResToast(context, com.bralefen.network.R.string.network_unavailable);
                        return;
                    }
                    if (PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0) == 1) {
                        return;
                    }
                    highlightFilterMale();
                    PreferenceCacheManagerLite.setInt("nearby_v2_local_gender_key", 1);
                    postGenderEvent(1);
                    loadMeetList(true);
                }
            });
            filterDialog.femaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                    if (!HttpUtilsLite.isNetworkConnected(context)) {
                        ToastUtils.showResToast(context, com.bralefen.network.R.string.network_unavailable);
                        return;
                    }
                    if (PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0) == 2) {
                        return;
                    }
                    highlightFilterFemale();
                    PreferenceCacheManagerLite.setInt("nearby_v2_local_gender_key", 2);
                    postGenderEvent(2);
                    loadMeetList(true);
                }
            });
        }

        // The dialog object is reused, so the highlight is re-applied from the stored preference
        // on every open. A value outside 0 to 2 leaves the buttons as they were last painted.
        int selectedGender = PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0);
        switch (selectedGender) {
            case 0:
                highlightFilterAll();
                break;
            case 1:
                highlightFilterMale();
                break;
            case 2:
                highlightFilterFemale();
                break;
        }
        filterDialog.show();
    }

    /**
     * Brings back contentView, which start() and a non-empty load hide, and tears down the player.
     * The next top-view change then builds a fresh one through playCard.
     */
    private void resetPlayView() {
        contentView.setVisibility(View.VISIBLE);
        if (playManager != null) {
            playManager.destroy();
            playManager = null;
        }
    }


    /**
     * Built once. Its confirm runs requestRefresh with whichever payType the recharge dialog set
     * just before opening it, after an offline check.
     */
    private void showPayConfirmDialog() {
        if (context == null) {
            return;
        }
        if (payConfirmDialog == null) {
            payConfirmDialog = new CommonDialog(context);
            payConfirmDialog.setTitleText("确认付费再次邂逅吗？");
            payConfirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payConfirmDialog.dismiss();
                }
            });
            payConfirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payConfirmDialog.dismiss();
                    if (!HttpUtilsLite.isNetworkConnected(context)) {
                        ToastUtils.showResToast(context, com.bralefen.network.R.string.network_unavailable);
                        return;
                    }
                    requestRefresh();
                }
            });
        }
        payConfirmDialog.show();
    }

    /**
     * Built once. Closing or cancelling it finishes the hosting screen, so the context must be an
     * Activity for those casts to hold. Touching outside is disabled, so only the close button or
     * a back-press cancel leaves the dialog.
     */
    private void showRechargeDialog() {
        if (context == null) {
            return;
        }
        if (rechargeDialog == null) {
            rechargeDialog = new RechargeDialog(context);
            rechargeDialog.sunPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = "sun";
                    showPayConfirmDialog();
                }
            });
            rechargeDialog.beanPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = "bean";
                    showPayConfirmDialog();
                }
            });
            rechargeDialog.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeDialog.dismiss();
                    if (context != null) {
                        ((Activity) context).finish();
                    }
                }
            });
            rechargeDialog.setCanceledOnTouchOutside(false);
            rechargeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (context != null) {
                        ((Activity) context).finish();
                    }
                }
            });
            // Unhooks the meet-info listener whenever the dialog goes away, including through
            // restoreSwipe and destroy(). The singleton MeetInfoManager then stops calling into
            // this instance.
            rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MeetInfoManager.getInstance().removeListener(meetInfoListener);
                }
            });
        }

        // Every swipe made while matches are exhausted calls this again, so the dialog is only
        // shown, and addListener only called, when it is not already on screen.
        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
            rechargeDialog.show();
            MeetInfoManager.getInstance().addListener(meetInfoListener);
        }
    }

    /**
     * 进入直播间
     */
    private void enterMeet() {
        //进入设置为0
        countdownSeconds = 0;
        // Stops the pending tick so the countdown cannot fire enterMeet a second time after a
        // manual tap.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        // The button is reset before the card lookup, so it returns to its idle look even when
        // there is no card to open.
        resetDirectButton();

        // Reads the card at the stack's current position. If there is none, the method stops here
        // after the countdown has already been cleared.
        FeedCardBean feedCard = null;
        if (swipeStack != null) {
            feedCard = stackAdapter.getItem(swipeStack.getCurrentPosition());
        }
        if (feedCard == null) {
            return;
        }
        // Builds a minimal LiveFeed holding only the image, the relateid and an author carrying
        // the card author's uid. That is everything copied over for navigation.
        LiveFeed feed = new LiveFeed();
        if (feedCard.feed != null) {
            feed.image = feedCard.feed.image;
            feed.relateid = feedCard.feed.relateid;
        }

        AuchorBean bean = new AuchorBean();
        bean.uid = feedCard.author.uid;
        feed.author = bean;
        // Hands off to the navigation service with the context and fixed source tags; this manager
        // does not observe what happens next.
        NearbyXiehouServices.getNavigationService().navigate(feed, context, "meet_enter", "nearby", 0, "nearby_xiehou", "");
    }

    /**
     * Returns null when either the adapter or the stack is missing, which is the state after
     * destroy() nulls both. That lets the timer runnables check for null instead of crashing.
     */
    private FeedCardBean getCurrentFeed() {
        if (stackAdapter != null && swipeStack != null) {
            return stackAdapter.getItem(swipeStack.getCurrentPosition());
        } else {
            return null;
        }
    }


    /**
     * Runs when a load reports matches left. Swiping is re-allowed at once, but touch on the stack
     * is enabled only if the current card's play has already finished and set interactable.
     */
    private void restoreSwipe() {
        if (rechargeDialog != null) {
            rechargeDialog.dismiss();
        }
        if (swipeStack != null) {
            if (interactable) {
                swipeStack.setEnabled(true);
            }
            swipeStack.setSwipeEnabled(true);
        }
    }

    /**
     * Keeps at most one player: the previous one is destroyed before a new SwipePlayManager is
     * built for the new top view and card. When the play sequence reports it has finished, the
     * card becomes interactable and the stack is enabled.
     */
    private void playCard(View view, int position) {
        if (playManager != null) {
            playManager.destroy();
            playManager = null;
        }
        playManager = new SwipePlayManager(context, view, stackAdapter);
        topItemView = (SwipeStackItemView) view;

        playManager.setFeedCard(stackAdapter.getItem(position));
        playManager.setListener2(new SwipePlayManager.SwipePlayListener() {
            @Override
            public void onSwipeFinished() {
                interactable = true;
                if (swipeStack != null) {
                    swipeStack.setEnabled(true);
                }
            }
        });
        playManager.start4();
        // Restarts the notice and reset delays from the moment each card reaches the top. For
        // example, with the card shown at t=0, the notice is sent at 5 s, the countdown starts at
        // 50 s and the card is entered at about 60 s.
        startTimers();
        resetDirectButton();
    }


    /**
     * Posts a JSONObject with event_name and event_value on the post bus, the same shape
     * onEventMainThread reads. Android's JSONObject.put only throws for a null name, so the catch
     * is not reached with these fixed keys.
     */
    private void postGenderEvent(int gender) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "GenderEvent");
            jsonObject.put("event_value", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBusManager.getInstance().getPostBus().post(jsonObject);
    }

    /**
     * Cancels only the per-card timers. The recharge clock keeps running, and only the meet-info
     * listener or destroy() touches it.
     */
    private void stopTimers() {
        handler.removeCallbacks(resetRunnable);
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(noticeRunnable);
    }

    /**
     * Fetches the first page of likes (offset 0) to fill the recharge dialog. Failures are
     * ignored, which leaves the dialog's like section as it was.
     */
    private void requestLikeList() {
        HttpRequest request = new ModelRequest<XiehouLikeBean>(0,
                "https://" + HttpConstant.API_HOST + "/meet/likeList",
                new ModelRequestListener<XiehouLikeBean>() {
                    @Override
                    public void onAsyncResponse(XiehouLikeBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, XiehouLikeBean response) {

                    }

                    @Override
                    public void onResponse(XiehouLikeBean response) {
                        if (destroyed) {
                            return;
                        }
                        if (response != null && response.list != null && response.list.size() > 0) {

                            // With 8 or more entries, only the first 8 are shown; subList is a
                            // view of the response's own list.
                            if (response.list.size() >= 8) {
                                List<XiehouLikeBean.ListBean> subList = response.list.subList(0, 8);
                                if (rechargeDialog != null && rechargeDialog.likeListView != null) {
                                    rechargeDialog.likeListView.setData(subList);
                                }
                            } else {
                                // With fewer than 8, an empty ListBean is appended as the last
                                // item. For example, 3 likes become 4 items, with the blank one
                                // last.
                                response.list.add(new XiehouLikeBean.ListBean());
                                if (rechargeDialog != null && rechargeDialog.likeListView != null) {
                                    rechargeDialog.likeListView.setData(response.list);
                                }
                            }
                            if (rechargeDialog != null && rechargeDialog.likeLayout != null) {
                                rechargeDialog.likeLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty or missing list hides the like section entirely.
                            if (rechargeDialog != null && rechargeDialog.likeLayout != null) {
                                rechargeDialog.likeLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                });
        request.addGetParameter("offset", "0");
        HttpClient.executeAsync(request);
    }


    /**
     * 请求信息列表
     *
     * @param isReplace 列表是否优先替换
     */
    private void loadMeetList(final boolean isReplace) {
        // Offline: only the error view is shown, and its retry button comes back here. The loading
        // view and the stack are left untouched.
        if (!HttpUtilsLite.isNetworkConnected(context)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        String url = "https://" + HttpConstant.API_HOST + "/meet/index";
        // A cloud-control switch swaps in a different index URL; the parameters and the response
        // handling stay the same.
        if (XPackCloudControlHelper.isEnabled()) {
            url = HttpConstant.Audit.MEET_INDEX_URL;
        }
        HttpRequest request = new ModelRequest<MeetListBean>(
                0, url,
                new ModelRequestListener<MeetListBean>() {
                    @Override
                    public void onAsyncResponse(MeetListBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, MeetListBean response) {
                        if (destroyed) {
                            return;
                        }
                        // A failed load tears down the player and hides the loading view, but does
                        // not show the error view.
                        resetPlayView();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(MeetListBean response) {
                        if (destroyed) {
                            return;
                        }
                        if (stackAdapter != null && response != null) {
                            // The server's leftTimes overwrites the local count, which swipes
                            // otherwise only decrement locally in onSwipeCompleted.
                            remainingTimes = response.leftTimes;
                            if (UserUtilsLite.isLogin()) {
                                // Only logged-in users get the recharge-or-restore decision. For a
                                // guest, the stack stays in whatever state it had.
                                if (remainingTimes <= 0) {
                                    showRechargeDialog();
                                    requestLikeList();
                                    MeetInfoManager.getInstance().requestMeetInfo();
                                } else {
                                    restoreSwipe();
                                }
                            }

                            // Non-empty feeds either rebuild the stack or are appended, depending
                            // on isReplace, and contentView is hidden because cards now cover it.
                            if (response.feeds != null && response.feeds.size() > 0) {
                                int count = response.feeds.size();
                                if (isReplace) {
                                    replaceFeeds(response.feeds);
                                } else {
                                    appendFeeds(response.feeds);
                                }

                                contentView.setVisibility(View.GONE);
                            } else {
                                // No feeds: swiping and timers stop, the stack and adapter are
                                // emptied, and resetPlayView shows contentView in their place.
                                stopSwiping();
                                if (swipeStack != null) {
                                    swipeStack.resetStack();
                                }
                                stackAdapter.clear();
                                stackAdapter.notifyDataSetChanged();
                                resetPlayView();
                            }

                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);

                            // Runs on every successful load, including the empty case. startTimers
                            // still re-queues the card timers for a logged-in user, and with no
                            // current card their checks make them do nothing.
                            startTimers();
                            resetDirectButton();
                        }
                    }
                });
        // Sends the stored gender filter, 0, 1 or 2, as a decimal string.
        request.addGetParameter("gender",
                "" + PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0));
        HttpClient.executeAsync(request);
    }

    /**
     * Asks the server to grant more matches, paid with the currency in payType. This is reached
     * only from the pay confirm dialog.
     */
    private void requestRefresh() {
        String url = "https://" + HttpConstant.API_HOST + "/meet/refresh";
        HttpRequest request = new ModelRequest<BaseBean>(
                0, url,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                        if (destroyed) {
                            return;
                        }
                        // Error code 2202 is answered with the balance dialog when paying with
                        // beans, or with a toast suggesting the other currency when paying with
                        // sun. Any other failure toasts the server message.
                        if (response != null && response.errno == 2202) {
                            if (TextUtils.equals(payType, "bean")) {
                                showBalanceDialog();
                            } else {
                                ToastUtils.showToast(context, "您的阳光余额不足，试试用花椒豆吧～");
                            }
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (destroyed) {
                            return;
                        }
                        // On errno 0 it asks MeetInfoManager for fresh meet info and toasts
                        // success. The recharge dialog's listener then gets the chance to reset
                        // its clock.
                        if (response != null && response.errno == 0) {
                            MeetInfoManager.getInstance().requestMeetInfo();
                            ToastUtils.showToast(context, "支付成功，快去和主播邂逅吧～");
                        }

                        if (TextUtils.equals(payType, "bean")) {
                        } else {
                        }
                    }
                });
        request.addGetParameter("pay", payType);
        HttpClient.executeAsync(request);
    }

    /**
     * Tells the server about the current top card once its notice delay passes. This is only for
     * logged-in users, and the responses are ignored.
     */
    private void noticeAnchor() {
        if (!UserUtilsLite.isLogin()) {
            return;
        }
        String url = "https://" + HttpConstant.API_HOST + "/meet/noticeAnchor";
        HttpRequest request = new ModelRequest<BaseBean>(
                0, url,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {

                    }
                });
        //当前主播是否已提醒
        FeedCardBean currentFeed = getCurrentFeed();
        if (currentFeed != null) {
            // Marked before the request is even sent, so a failed call is not retried by later
            // noticeRunnable runs for the same card.
            currentFeed.isNotified = true;
            // With no current card the request still goes out, just without the anchor parameter.
            request.addGetParameter("anchor", currentFeed.author.uid);
        }
        HttpClient.executeAsync(request);
    }

    /**
     * Returns the direct button to its idle text, color and background after countdown ticks
     * changed them. It does nothing before setDirectButton or after destroy().
     */
    private void resetDirectButton() {
        if (directButton == null) {
            return;
        }
        directButton.setText("直接降临");
        directButton.setTextColor(Color.WHITE);
        directButton.setBackgroundResource(R.drawable.bg_direct_enter);
    }

    private void startTimers() {
        // Clearing first turns repeated calls into a restart. Without it, each new card or load
        // would queue another set of notice and reset runnables.
        stopTimers();
        // Guests get no card timers, so they never see an auto-enter countdown or trigger a
        // notice.
        if (UserUtilsLite.isLogin()) {
            handler.postDelayed(resetRunnable, resetDelay);
            handler.postDelayed(noticeRunnable, noticeDelay);
        }


    }

    /**
     * Rebuilds the stack from a new list. If the current top card's gender matches the newly
     * selected filter, and that filter is not "all", the top card is kept at index 0 and its copy
     * is dropped from the new list. Example: filter 2, top author "F", so the top card stays
     * first.
     */
    private void replaceFeeds(List<FeedCardBean> newFeeds) {
        int topIdx = 0;
        if (swipeStack != null) {
            topIdx = swipeStack.getCurrentPosition();
        }
        FeedCardBean topFeed = stackAdapter.getItem(topIdx);
        if (topFeed != null) {
            int newGender = 0;
            // Maps the author gender to the filter codes: "M" gives 1 and "F" gives 2, and
            // anything else stays 0, which never matches because 0 is excluded.
            if (TextUtils.equals(topFeed.author.gender, "M")) {
                newGender = 1;
            } else if (TextUtils.equals(topFeed.author.gender, "F")) {
                newGender = 2;
            }
            int selectedGender = PreferenceCacheManagerLite.getInt("nearby_v2_local_gender_key", 0);
            if (selectedGender == newGender && selectedGender != 0) {
                List<FeedCardBean> tempList = new ArrayList<>();
                for (int i = 0; i < newFeeds.size(); i++) {
                    FeedCardBean newFeed = newFeeds.get(i);
                    // Duplicates are found by feed relateid. Only cards whose relateid differs
                    // from the kept top card survive.
                    if (!TextUtils.equals(topFeed.feed.relateid, newFeed.feed.relateid)) {
                        tempList.add(newFeed);
                    }

                }
                tempList.add(0, topFeed);
                newFeeds = tempList;
            }
        }


        //重置播放状态
        if (playManager != null) {
            // The old player belongs to a view that resetStack is about to discard. It is
            // destroyed here so the new top view gets a fresh player through onTopViewChanged.
            playManager.destroy();
            playManager = null;
        }
        if (swipeStack != null) {
            swipeStack.resetStack();
        }
        stackAdapter.clear();
        stackAdapter.addData(newFeeds);
    }

    /**
     * Appends only new cards whose relateid is not already in the adapter from the current
     * position onward. Cards already swiped past are not compared, so they can come back. Example:
     * adapter [A,B,C] at position 1 with new [A,C,D] appends A and D.
     */
    private void appendFeeds(List<FeedCardBean> newFeeds) {
        List<FeedCardBean> tempList = new ArrayList<>();
        int topIdx = 0;
        if (swipeStack != null) {
            topIdx = swipeStack.getCurrentPosition();
        }
        // A negative position appends nothing.
        if (topIdx >= 0) {
            for (int i = 0; i < newFeeds.size(); i++) {
                FeedCardBean newFeed = newFeeds.get(i);
                boolean isSame = false;
                for (int j = topIdx; j < stackAdapter.getCount(); j++) {
                    FeedCardBean oldFeed = stackAdapter.getItem(j);
                    if (TextUtils.equals(oldFeed.feed.relateid, newFeed.feed.relateid)) {
                        isSame = true;
                    }
                }
                if (!isSame) {
                    tempList.add(newFeed);
                }
            }
        }
        // The null check only guards the final add; the comparison loop above already reads the
        // adapter.
        if (stackAdapter != null) {
            stackAdapter.addData(tempList);
        }
    }

    /**
     * 选中性别：全部
     */
    private void highlightFilterAll() {
        // Does nothing until the filter dialog has been built. The same holds for the other two
        // highlight methods.
        if (filterDialog == null || context == null) {
            return;
        }
        // The selected button gets the selected background, white text and fake-bold paint; the
        // other two get the unselected look.
        filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_selected);
        filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_unselected);
        filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_unselected);


        filterDialog.allButton.setTextColor(Color.WHITE);
        filterDialog.femaleButton.setTextColor(Color.parseColor("#FF333333"));
        filterDialog.maleButton.setTextColor(Color.parseColor("#FF333333"));

        filterDialog.allButton.getPaint().setFakeBoldText(true);
        filterDialog.femaleButton.getPaint().setFakeBoldText(false);
        filterDialog.maleButton.getPaint().setFakeBoldText(false);
    }

    /**
     * 选中性别：女
     */
    private void highlightFilterFemale() {

        // Same guard as highlightFilterAll, applied before marking the female option.
        if (filterDialog == null || context == null) {
            return;
        }
        filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_unselected);
        // Female is painted selected; all and male get the unselected background, dark text and
        // normal weight.
        filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_selected);
        filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_unselected);


        filterDialog.allButton.setTextColor(Color.parseColor("#FF333333"));
        filterDialog.femaleButton.setTextColor(Color.WHITE);
        filterDialog.maleButton.setTextColor(Color.parseColor("#FF333333"));


        filterDialog.allButton.getPaint().setFakeBoldText(false);
        filterDialog.femaleButton.getPaint().setFakeBoldText(true);
        filterDialog.maleButton.getPaint().setFakeBoldText(false);

    }

    /**
     * 选中性别：男
     */
    private void highlightFilterMale() {
        // Same guard as the other highlight methods, applied before marking the male option.
        if (filterDialog == null || context == null) {
            return;
        }
        filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_unselected);
        filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_unselected);
        // Male is painted selected; all and female get the unselected background, dark text and
        // normal weight.
        filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_selected);

        filterDialog.allButton.setTextColor(Color.parseColor("#FF333333"));
        filterDialog.femaleButton.setTextColor(Color.parseColor("#FF333333"));
        filterDialog.maleButton.setTextColor(Color.WHITE);

        filterDialog.allButton.getPaint().setFakeBoldText(false);
        filterDialog.femaleButton.getPaint().setFakeBoldText(false);
        filterDialog.maleButton.getPaint().setFakeBoldText(true);

    }

    /**
     * The retry button shows the loading view and hides this error view before reloading without
     * replacement, so loadingView must already be set.
     */
    public void setErrorView(ViewError errorView) {
        this.errorView = errorView;
        errorView.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                SwipeManager.this.errorView.setVisibility(View.GONE);
                loadMeetList(false);
            }
        });
    }

    /**
     * A tap repeats the checks of a right swipe: the card must be interactable, a guest is sent to
     * login, and it stops when no matches are left or the stack has no child views. It then asks
     * the stack to swipe its top view right.
     */
    public void setLikeView(ImageView likeView) {
        this.likeView = likeView;

        this.likeView.animate().cancel();
        this.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!interactable) {
                    return;
                }
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin((Activity) context);
                    return;
                }

                if (remainingTimes <= 0) {
                    return;
                }

                if (swipeStack == null || swipeStack.getChildCount() == 0) {
                    return;
                }

                if (swipeStack != null) {
                    swipeStack.swipeTopViewToRight();
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("from", "like");
            }
        });
    }

    /**
     * Starts with the stack disabled for touch. playCard's finish callback or restoreSwipe enables
     * it once the first card can be used.
     */
    public void setSwipeStack(SwipeStack swipeStack) {
        this.swipeStack = swipeStack;
        swipeStack.setEnabled(false);
    }

    /**
     * Opens the like list screen with the stored context, and works whenever this is tapped before
     * destroy().
     */
    public void setLikeListButton(ImageView likeListButton) {
        this.likeListButton = likeListButton;
        likeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, XiehouLikeActivity.class));
            }
        });
    }

    /**
     * The tip is shown on the first right swipe recorded by XiehouUtils and hidden again after two
     * seconds.
     */
    public void setTipView(TextView tipView) {
        this.tipView = tipView;
    }

    /**
     * Pauses without tearing down: the player is reset rather than destroyed, the stack is stopped
     * and the per-card timers are cancelled. The recharge clock keeps running.
     */
    public void stopSwiping() {
        if (playManager != null) {
            playManager.reset();
        }
        if (swipeStack != null) {
            swipeStack.stop();
        }

        stopTimers();
    }

    /**
     * Unregisters from the event bus first so no login event reloads mid-teardown. It then removes
     * all four runnables, raises the destroyed flag and releases the adapter, dialogs, stack
     * listeners, animations, player and context.
     */
    public void destroy() {
        if (EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().unregister(this);
        }
        handler.removeCallbacks(clockRunnable);
        handler.removeCallbacks(noticeRunnable);
        handler.removeCallbacks(resetRunnable);
        handler.removeCallbacks(countdownRunnable);
        destroyed = true;
        stackAdapter = null;
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
        if (payConfirmDialog != null) {
            payConfirmDialog.dismiss();
        }

        // Dismissing this dialog runs its dismiss listener, which removes meetInfoListener from
        // the MeetInfoManager singleton.
        if (rechargeDialog != null) {
            rechargeDialog.dismiss();
        }


        if (swipeStack != null) {
            // Clears all three stack callbacks before dropping the reference, so the stack cannot
            // call back into a destroyed manager.
            swipeStack.setListener(null);
            swipeStack.setSwipeProgressListener(null);
            swipeStack.setTopViewLifecycle(null);
            swipeStack = null;
        }
        loadingView = null;
        directButton = null;

        if (likeView != null) {
            likeView.animate().cancel();
            likeView = null;
        }
        if (dislikeView != null) {
            dislikeView.animate().cancel();
            dislikeView = null;
        }

        if (badgeView != null) {
            badgeView.animate().cancel();
            badgeView=null;
        }

        if (playManager != null) {
            playManager.destroy();
            playManager = null;
        }
        // Nulled last because the dialog listeners and player teardown above may still need it.
        context = null;
    }


    /**
     * Must run once, after every setter: it dereferences contentView and swipeStack directly, and
     * the first load uses the loading and error views. It registers for events, wires the adapter
     * and stack callbacks, then loads the first page.
     */
    public void start() {
        if (!EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().register(this);
        }
        contentView.setVisibility(View.GONE);
        // The adapter's reminder click goes straight to enterMeet, the same entry as tapping the
        // top card or finishing the countdown.
        stackAdapter = new XiehouStackAdapter(context, new XiehouStackAdapter.ReminderClickListener() {

            @Override
            public void onReminderClick() {
                //点击倒计时
                enterMeet();
            }
        });
        swipeStack.setAdapter(stackAdapter);
        // Swipe results: each direction plays feedback, reports the card through markAnchor and
        // opens the recharge dialog when matches are exhausted. A right swipe also flags the
        // like-list button and badge.
        swipeStack.setListener(new SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToRight(int position) {
                if (destroyed) {
                    return;
                }
                //右滑
                if (likeListButton != null) {
                    likeListButton.setImageResource(R.drawable.icon_like_list_new);
                }
                if (badgeView != null) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.animate().cancel();
                    // The badge scales to 2x over 200 ms, then snaps back to 1x and hides.
                    // Cancelling first stops a previous pulse from ending midway.
                    badgeView.animate().scaleX(2).scaleY(2).setDuration(200).setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (badgeView != null) {
                                badgeView.setScaleX(1);
                                badgeView.setScaleY(1);
                                badgeView.setVisibility(View.GONE);
                            }

                        }
                    });
                }
                if (likeView != null) {
                    likeView.animate().cancel();
                    // The like button grows to 1.2x over 200 ms and then shrinks back over another
                    // 200 ms.
                    likeView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (likeView != null) {
                                likeView.animate().scaleX(1).scaleY(1).setDuration(200);
                            }
                        }
                    });
                }

                if (remainingTimes <= 0) {
                    showRechargeDialog();
                }

                // The position comes from the stack, so it indexes the adapter's list of cards.
                FeedCardBean feedCard = stackAdapter.getItem(position);
                if (feedCard != null && feedCard.author != null) {
                    markAnchor(feedCard.author.uid, true);
                }

                // Shown only while XiehouUtils reports the tip as not yet shown, and marked shown
                // at once, so later right swipes skip it.
                if (!XiehouUtils.isLikeTipShown()) {
                    tipView.setVisibility(View.VISIBLE);
                    XiehouUtils.setLikeTipShown(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipView.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("from", "like");
            }

            @Override
            public void onViewSwipedToLeft(int position) {
                if (destroyed) {
                    return;
                }
                //左滑
                dislikeView.animate().cancel();
                // Same 1.2x pulse as the like button: 200 ms up, then 200 ms back.
                dislikeView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (dislikeView != null) {
                            dislikeView.animate().scaleX(1).scaleY(1).setDuration(200);
                        }
                    }
                });

                if (remainingTimes <= 0) {
                    showRechargeDialog();
                }

                // Unlike the right-swipe path, this looks up the card only when the adapter is
                // still set.
                if (stackAdapter != null) {
                    FeedCardBean feedCard = stackAdapter.getItem(position);
                    if (feedCard != null && feedCard.author != null) {
                        markAnchor(feedCard.author.uid, false);
                    }
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("from", "dislike");
            }

            @Override
            public void onTopViewClicked() {
                //列表不可用或不可交互时忽略点击
                if (swipeStack != null && !swipeStack.isEnabled()) {
                    return;
                }
                if (!interactable) {
                    return;
                }
                // Opens the top card directly, which also stops any running countdown.
                enterMeet();
            }

            @Override
            public void onStackEmpty() {
                //节点都滑完了
                if (destroyed) {
                    return;
                }
                // Only resets the player and shows contentView; no new page is requested here.
                resetPlayView();
            }

            @Override
            public void onSwipeCompleted() {
                //滑动完毕，次数减1
                remainingTimes = remainingTimes - 1;

                // Locks both touch and swiping once the count hits zero. Example: 1 left, one
                // swipe, 0 left, stack locked. Only restoreSwipe, after a load returns leftTimes
                // above zero, or a later onResume or login event, sets swiping back on.
                if (remainingTimes <= 0) {
                    if (swipeStack != null) {
                        swipeStack.setEnabled(false);
                        swipeStack.setSwipeEnabled(false);
                    }
                }
            }

            @Override
            public void onNeedLogin() {
                //没有登录点登录
                if (!UserUtilsLite.isLogin()) {
                    // Guests are sent to login, cast on the assumption that the context is an
                    // Activity.
                    JumpActivityUtils.jumpToLogin((Activity) context);
                }
            }
        });
        // Called when a view becomes the top of the stack. It builds a player when none exists,
        // and otherwise replaces the player only when the new top card's relateid differs from the
        // one playing.
        swipeStack.setTopViewLifecycle(new SwipeStack.SwipeTopViewLifecycle() {
            @Override
            public void onTopViewChanged(View view, int position) {
                if (destroyed) {
                    return;
                }
                //滑动的view滑动到了顶部
                if (playManager == null) {
                    playCard(view, position);
                } else {
                    //有可能view滑回了上一个
                    FeedCardBean feedCard = stackAdapter.getItem(position);
                    FeedCardBean topCard = playManager.getCard();
                    // If either card is null, the current player is kept.
                    if (feedCard != null && topCard != null && !TextUtils.equals(feedCard.feed.relateid,
                            topCard.feed.relateid)) {
                        playCard(view, position);
                    }
                }
            }
        });
        // Forwards the drag to the player: 0 when a swipe starts and ends, and the stack's
        // progress value in between.
        swipeStack.setSwipeProgressListener(new SwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
                if (destroyed) {
                    return;
                }
                if (playManager != null) {
                    playManager.updateSwipeProgress(0);
                }
            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                if (destroyed) {
                    return;
                }
                if (playManager != null) {
                    playManager.updateSwipeProgress(progress);
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                if (destroyed) {
                    return;
                }
                if (playManager != null) {
                    playManager.updateSwipeProgress(0);
                }
            }
        });
        //首次加载
        loadMeetList(false);
    }

    /**
     * Reports a like or dislike for an anchor, for logged-in users only. Whether the call succeeds
     * or fails, with no matches left it refreshes the like list and meet info that the recharge
     * dialog shows.
     */
    public void markAnchor(String anchor, final boolean isLike) {
        if (!UserUtilsLite.isLogin()) {
            return;
        }
        String url = "https://" + HttpConstant.API_HOST + "/meet/mark";
        HttpRequest request = new ModelRequest<BaseBean>(
                0, url,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                        if (destroyed) {
                            return;
                        }
                        if (remainingTimes <= 0) {
                            requestLikeList();
                            MeetInfoManager.getInstance().requestMeetInfo();
                        }

                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (destroyed) {
                            return;
                        }
                        if (remainingTimes <= 0) {
                            requestLikeList();
                            MeetInfoManager.getInstance().requestMeetInfo();
                        }

                    }
                });
        // Sends "like" or "dislike" from the flag, together with the anchor id.
        request.addGetParameter("mark", isLike ? "like" : "dislike");
        request.addGetParameter("anchor", anchor);
        HttpClient.executeAsync(request);
    }

    /**
     * Receives JSONObject events from the register bus on the main thread while start() has
     * registered this instance. Only LoginSuccessEvent is acted on; all other names fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JSONObject jsonObject) {
        String eventName = jsonObject.optString("event_name");

        // After login: restarts the card timers, re-allows swiping, resets the button and reloads
        // without replacement. The load then decides from leftTimes whether to show the recharge
        // dialog.
        if (TextUtils.equals(eventName, "LoginSuccessEvent")) {
            startTimers();
            if (swipeStack != null) {
                swipeStack.setSwipeEnabled(true);
            }
            resetDirectButton();
            loadMeetList(false);
        }


    }

    /**
     * Resumes the player. With matches left it restarts card timers if any cards are loaded and
     * resets the button. Swiping is then set from login state alone, and the stack is made active.
     */
    public void onResume() {
        if (playManager != null) {
            playManager.resume();
        }

        if (remainingTimes > 0) {
            if (stackAdapter != null && stackAdapter.getCount() > 0) {
                startTimers();
            }
            resetDirectButton();
        }

        // Swipe permission follows only the login state here; remainingTimes is not consulted.
        if (!UserUtilsLite.isLogin()) {
            if (swipeStack != null) {
                swipeStack.setSwipeEnabled(false);
            }
        } else {
            if (swipeStack != null) {
                swipeStack.setSwipeEnabled(true);
            }
        }

        if (swipeStack != null) {
            swipeStack.setActive(true);
        }



    }

    /**
     * Stores the button and makes each tap open the shared filter dialog.
     */
    public void setFilterButton(ImageView filterButton) {
        this.filterButton = filterButton;
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * A tap mirrors a left swipe with the same checks as the like button, then asks the stack to
     * swipe its top view left.
     */
    public void setDislikeView(ImageView dislikeView) {
        this.dislikeView = dislikeView;
        this.dislikeView.animate().cancel();
        this.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!interactable) {
                    return;
                }
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin((Activity) context);
                    return;
                }

                if (remainingTimes <= 0) {
                    return;
                }

                if (swipeStack == null || swipeStack.getChildCount() == 0) {
                    return;
                }

                if (swipeStack != null) {
                    swipeStack.swipeTopViewToLeft();
                }

                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("from", "dislike");


            }
        });
    }

    /**
     * Stored for the right-swipe pulse; destroy() cancels its animation.
     */
    public void setBadgeView(TextView badgeView) {
        this.badgeView = badgeView;
    }

    /**
     * Must be set before start(), because load results hide it and the error view's retry shows it
     * without a null check.
     */
    public void setLoadingView(ViewLoading loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * A tap enters the top card immediately, but only once it is interactable. The countdown
     * reaches the same enterMeet when it hits zero.
     */
    public void setDirectButton(TextView meetEnterButton) {
        this.directButton = meetEnterButton;
        this.directButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!interactable) {
                    return;
                }
                enterMeet();
            }
        });
    }

    /**
     * Shown when there are no cards or the player is reset, and hidden when start() runs or a load
     * brings cards.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
