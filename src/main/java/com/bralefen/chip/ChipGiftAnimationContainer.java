/*
 * Hosts three kinds of overlay animation over a room screen: rounds of chip icons that fall from
 * the top edge, single chip icons that travel a start–pause–end path, and share red packets that
 * drop in, hover and leave. Falling rounds arrive through receiveChipGift, wait in pendingGifts
 * and run one at a time through startNextGift, scheduleFalling and addFallingIcon, paced by
 * messages on a main-looper handler. Tapping a chip sends an open request through
 * requestChipGiftOpen, and the reply decides between a fly-to-anchor animation, a dialog, an
 * in-app web page or a toast; every parsed reply is counted per day in preferences by
 * saveGiftRecord. The isOpening flag allows one open request at a time across all taps, and
 * detaching from the window releases dialogs, queued work, animators and child views.
 */
package com.bralefen.chip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.RxUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Description:碎片礼物掉落、红包等动画容器
 */
public class ChipGiftAnimationContainer extends FrameLayout implements WeakHandler.IHandler {
    /**
     * Set on detach and cleared on attach; the open-request callbacks and flyToTarget check it so
     * a reply that arrives after the view left the window neither animates views nor opens
     * dialogs.
     */
    private boolean isDetached = false;
    private String fromPage;
    /**
     * flyToTarget prefers targetView's screen position and layout size; when targetView is null it
     * asks this listener, and when both are null the chip heads for screen point 0,0 with zero
     * size.
     */
    private ChipGiftTargetListener targetListener;
    private View targetView;
    /**
     * Consulted by canShow before any path chip, falling icon or red packet is shown; when null,
     * everything may be shown.
     */
    private ChipGiftPermissionListener permissionListener;
    private ChipGiftDialog giftDialog;
    private ChipGiftEmptyDialog emptyDialog;
    /**
     * Shared by both click handlers: while one open request is in flight, taps on any chip are
     * ignored. Both result callbacks clear it first thing.
     */
    private boolean isOpening = false;
    /**
     * Path animations keyed by the hashCode of the view they move, so the click handler can pause,
     * resume or cancel the set of the tapped view; entries are removed when a set ends or is
     * cancelled.
     */
    private SparseArray<AnimatorSet> animatorSets = new SparseArray();
    /**
     * Built once when the container is created, so daily open records stay under the user id
     * current at that moment even if the login changes later.
     */
    private String prefKey = "key_chip_gift_" + UserUtilsLite.getUserId();
    /**
     * Set by pauseAnimations; read only in handleMessage, where it blocks new path chips from
     * messages, ends the current falling round early and skips red-packet display. Animators
     * already running keep going.
     */
    private boolean isStopAnim = false;
    private ChipRedPacketClickListener redPacketListener;
    private String roomId;

    /**
     * Attached to the path-animated chip containers that prepareAnimation builds; share red
     * packets report taps through redPacketListener instead.
     */
    private MyClickListener redPacketClickHandler = new MyClickListener() {
        // Last ACTION_DOWN point as fractions of screen width and height, written by the
        // container's touch listener just before onClick runs.
        float touchX = 0;//点击点x坐标
        float touchY = 0;//点击点y坐标

        @Override
        public void setTouchPoint(float x, float y) {
            this.touchX = x;
            this.touchY = y;
        }

        @Override
        public void onClick(final View v) {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                return;
            }
            // The tag is the ChipGiftBean set in prepareAnimation; a view without one is ignored.
            // Touch point and icon size are written into the bean so requestChipGiftOpen can send
            // them.
            final ChipGiftBean gift = (ChipGiftBean) v.getTag();
            if (gift != null) {
                gift.touchPointX = touchX;
                gift.touchPointY = touchY;

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                if (layoutParams != null) {
                    // Icon size as a fraction of the screen, rounded to three decimals: a 120 px
                    // wide icon on a 1080 px screen gives 0.1111, Math.round(111.11) is 111, so
                    // 0.111.
                    float widthRadio = layoutParams.width / (float) DisplayUtils.getScreenWidth();
                    float heightRadio = layoutParams.height / (float) DisplayUtils.getScreenHeight();
                    gift.iconWidth = Math.round(widthRadio * 1000) / 1000.0f;
                    gift.iconHeight = Math.round(heightRadio * 1000) / 1000.0f;
                }
            } else {
                return;
            }

            // The guard comes after the bean is updated, so a tap during a pending request still
            // overwrites the touch fields but sends nothing.
            if (isOpening) {
                return;
            }
            isOpening = true;
            // The path is frozen while waiting so the chip stays where it was tapped; the spinner
            // inside the container shows the wait.
            AnimatorSet animatorSet = animatorSets.get(v.hashCode());
            if (animatorSet != null) {
                animatorSet.pause();
            }
            final View iconView = v;
            setProgressVisible(iconView, true);
            requestChipGiftOpen(gift, new ChipGiftOpenListener() {
                @Override
                public void onOpenSuccess(ChipGiftOpenBean data) {
                    // Cleared before the detached check so a late reply never leaves later taps
                    // blocked.
                    isOpening = false;
                    if (isDetached) {
                        return;
                    }
                    setProgressVisible(iconView, false);
                    // Listeners are removed before cancel because cancel fires onAnimationEnd,
                    // whose handler would remove the view; keeping the view is what lets
                    // flyToTarget animate it next.
                    AnimatorSet pausedSet = animatorSets.get(v.hashCode());
                    if (pausedSet != null) {
                        animatorSets.remove(v.hashCode());
                        pausedSet.removeAllListeners();
                        pausedSet.cancel();
                    }
                    if (data != null) {
                        // Types other than 1 and 2 keep the chip on screen and fly it to the
                        // anchor unless the result is empty; types 1 and 2 take the chip off at
                        // once and show their own UI below.
                        if (data.type != 1 && data.type != 2) {
                            if (iconView != null) {
                                iconView.clearAnimation();
                            }
                            if (!data.is_null) {
                                flyToTarget(iconView);
                            } else {
                                ChipGiftAnimationContainer.this.removeView(iconView);
                                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_gift_empty));
                            }
                        } else {
                            if (iconView != null) {
                                iconView.clearAnimation();
                                ChipGiftAnimationContainer.this.removeView(iconView);
                            }
                        }
                        // Type 1 shows the gift dialog only when dialog data is present and the
                        // result is not empty, otherwise the empty dialog.
                        if (data.type == 1) {
                            if (data.dialog != null && !data.is_null) {
                                giftDialog = new ChipGiftDialog(getContext());
                                giftDialog.setFrom(fromPage);
                                giftDialog.setRoomId(roomId);
                                giftDialog.showWithData(data);
                            } else {
                                emptyDialog = new ChipGiftEmptyDialog(getContext());
                                emptyDialog.show();
                            }
                        } else if (data.type == 2) {
                            // Type 2 opens jump_to as an in-app, non-full-screen web page; an
                            // empty jump_to does nothing and an empty result shows a toast.
                            if (!data.is_null) {
                                if (!TextUtils.isEmpty(data.jump_to)) {
                                    JumpUtils.H5Inner.url(data.jump_to).setFrom(fromPage).setRoomId(roomId).setFullScreen(false).start(ChipGiftAnimationContainer.this.getContext());
                                }
                            } else {
                                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_gift_empty));
                            }
                        }
                    }
                }

                @Override
                public void onOpenFailed(int errno, String errmsg) {
                    // The path resumes from where it was paused, so after a failed open the chip
                    // keeps moving and can be tapped again.
                    isOpening = false;
                    setProgressVisible(iconView, false);
                    AnimatorSet animatorSet = animatorSets.get(v.hashCode());
                    if (animatorSet != null) {
                        animatorSet.resume();
                    }
                    // For these two error codes the server's message is shown as is when present;
                    // any other failure, including the -1 used for unreadable replies, shows the
                    // generic text.
                    if ((errno == 5450 || errno == 1099) && !TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToast(getContext(), errmsg);
                    } else {
                        ToastUtils.showToastRes(getContext(), R.string.chip_gift_open_failed);
                    }
                }
            });
        }
    };

    /**
     * Delivers the MSG_ values below to handleMessage on the main looper; these messages pace
     * falling rounds and drive the red-packet loop.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private static final int MSG_CHIP_GIFT_FALLING = 666;// 掉落
    private static final int MSG_CHIP_GIFT_FALLING_FINISH = 667;// 一轮结束
    private static final int MSG_CHIP_GIFT_ANIMATION = 1002;// 动画
    private static final int MSG_CHIP_SHARE_RED_PACKET = 645;// 分享红包
    private static final int MSG_CHECK_BEYOND_LIMIT = 1001;// 检查是否超限
    /**
     * Reused for every chip container and its image built by prepareAnimation; created on first
     * use and then resized in place.
     */
    private ViewGroup.LayoutParams iconLayoutParams;
    private RelativeLayout.LayoutParams progressLayoutParams;

    /**
     * Empties the falling queue and drops every pending message of this handler, including the
     * repeating red-packet message and any scheduled round end.
     */
    private void clearPending() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Deletes the whole stored day record for this user, for all appids at once.
     */
    private void clearGiftRecord() {
        PreferenceManagerLite.remove(prefKey);
    }

    /**
     * 按起点、停留点、终点执行位移动画
     */
    private synchronized void animateChipPath(final View giftView, ChipGiftBean chipGift) {
        // Returns without animating when the view, the bean or its animation is missing. Points
        // are "x,y" strings in fractions of screen size and durations are in seconds.
        if (giftView == null || chipGift == null || chipGift.animation == null) {
            return;
        }
        LogManager.getInstance().log("ChipGiftAnimation", "doAnimation start");
        ChipGiftAnimation data = chipGift.animation;
        String start = data.start;
        String[] startArr = start.split(",");
        String pause = data.pause;
        String[] pauseArr = pause.split(",");
        String end = data.end;
        String[] endArr = end.split(",");
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams layoutParams = giftView.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        try {
            //数值转换
            float startXRadio = Float.parseFloat(startArr[0]);
            float startYRadio = Float.parseFloat(startArr[1]);
            // Each point becomes a translation that centres the view on it: with a 1080x1920
            // screen and a 120x120 view, start "0.5,0" gives desX 540 - 60 = 480 and desY 0 - 60 =
            // -60, so the chip begins half above the top edge.
            int desX = (int) (startXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY = (int) (startYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            float pauseXRadio = Float.parseFloat(pauseArr[0]);
            float pauseYRadio = Float.parseFloat(pauseArr[1]);
            int desX2 = (int) (pauseXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY2 = (int) (pauseYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            float endXRadio = Float.parseFloat(endArr[0]);
            float endYRadio =Float. parseFloat(endArr[1]);
            int desX3 = (int) (endXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY3 = (int) (endYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            //时间转换
            long startDuration = (long) (data.start_duration * 1000);
            long pauseDuration = (long) (data.pause_duration * 1000);
            long endDuration = (long) (data.end_duration * 1000);

            AnimatorSet animatorSetUp = new AnimatorSet();
            //起点移动到停留点
            ObjectAnimator translationX = ObjectAnimator.ofFloat(giftView, "translationX", desX, desX2);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(giftView, "translationY", desY, desY2);
            animatorSetUp.setDuration(startDuration);
            animatorSetUp.playTogether(translationX, translationY);

            AnimatorSet animatorSetMove = new AnimatorSet();
            //停留后移动到终点
            ObjectAnimator translationX1 = ObjectAnimator.ofFloat(giftView, "translationX", desX2, desX3);
            ObjectAnimator translationY1 = ObjectAnimator.ofFloat(giftView, "translationY", desY2, desY3);
            animatorSetMove.setDuration(endDuration);
            // The start delay on the second leg is the hover: the chip rests at the pause point
            // for pauseDuration before it moves to the end.
            animatorSetMove.setStartDelay(pauseDuration);
            animatorSetMove.playTogether(translationX1, translationY1);

            final AnimatorSet set = new AnimatorSet();
            // Playing the second leg after the first gives the order start, pause point, hold,
            // end; the whole path lasts start + pause + end duration.
            set.play(animatorSetMove).after(animatorSetUp);
            set.start();

            // Stored under the view's hashCode so the click handler and clearAll can find it;
            // onAnimationEnd removes the entry again.
            animatorSets.put(giftView.hashCode(), set);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    giftView.setVisibility(GONE);
                    giftView.clearAnimation();
                    ChipGiftAnimationContainer.this.removeView(giftView);
                    animatorSets.remove(giftView.hashCode());
                    LogManager.getInstance().log("ChipGiftAnimation", "doAnimation end");
                }
            });
        } catch (Exception e) {
            LogManager.getInstance().log("ChipGiftAnimation", "catch exception: " + e + "start: " + start + " pause: " + pause + " end: " + end);
        }
    }

    /**
     * Falling rounds waiting to run, filled by receiveChipGift on the main thread and drained one
     * per round by startNextGift.
     */
    public LinkedList<ChipGiftBean> pendingGifts = new LinkedList<>();
    /**
     * True from startNextGift until the queue runs empty or clearAll stops everything;
     * receiveChipGift starts a round only while it is false.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set by stopAll and cleared when a new round starts; it keeps further drops from being
     * scheduled and keeps icons whose image loads afterwards from starting to fall.
     */
    private AtomicBoolean isStopped = new AtomicBoolean(false);
    /**
     * Falling animators that were created and have not ended, so stopAll can cancel them.
     */
    private ArrayList<ObjectAnimator> fallingAnimators = new ArrayList<>();
    /**
     * Icons dropped in the current round; startNextGift resets it to 0.
     */
    private int fallingCount = 0;
    private Random random = new Random();
    /**
     * Random per-drop delays drawn in startNextGift when the round has a background, so the
     * background's length matches the drops.
     */
    private ArrayList<Long> intervalTimes = new ArrayList<>();

    private void scheduleFalling(ChipGiftBean gift) {
        // Drops one icon, then either schedules the next drop or, once box_sum icons are out or an
        // icon could not be added, schedules the round's end after the longest falling time so the
        // last icon can land before the next round begins.
        boolean startAni = addFallingIcon(gift);
        fallingCount++;
        if (fallingCount < gift.falling_info.getBox_sum() && startAni) {
            Message msg = Message.obtain();
            msg.what = MSG_CHIP_GIFT_FALLING;
            msg.obj = gift;

            // Equal min and max give a fixed spacing. Otherwise the delay comes from intervalTimes
            // at the current count, or 0 when there is no such entry, and any value outside [min,
            // max] is replaced by a fresh one in [min, max): with min 500 and max 1000, a missing
            // entry gives 0, so the delay becomes 500 + nextInt(500).
            long delay = gift.falling_info.getInterval_time_min();
            if (gift.falling_info.getInterval_time_min() != gift.falling_info.getInterval_time_max()) {
                if (intervalTimes.size() > fallingCount) {
                    delay = intervalTimes.get(fallingCount);
                } else {
                    delay = 0;
                }
                if (delay < gift.falling_info.getInterval_time_min() || delay > gift.falling_info.getInterval_time_max()) {
                    delay = gift.falling_info.getInterval_time_min() + random.nextInt((int) (gift.falling_info.getInterval_time_max() - gift.falling_info.getInterval_time_min()));
                }
            }
            // removeMessages keeps at most one drop message pending; after stopAll nothing is
            // scheduled until startNextGift clears isStopped.
            if (!isStopped.get()) {
                handler.removeMessages(MSG_CHIP_GIFT_FALLING);
                handler.sendMessageDelayed(msg, delay);
            }
        } else {
            // Removing any earlier end message first keeps a single round end pending.
            handler.removeMessages(MSG_CHIP_GIFT_FALLING_FINISH);
            handler.sendEmptyMessageDelayed(MSG_CHIP_GIFT_FALLING_FINISH, gift.falling_info.getFalling_time_max());
        }
    }

    private void animateRedPacket(final ImageView imageView, ChipGiftBean redPacket) {
        // Same three-leg path as animateChipPath, used for share red packets. With the path from
        // buildRedPacketBean, a 120x144 px icon on a 1080x1920 screen, x 0.5 and hover y 0.6, the
        // icon moves from (480, -72) to (480, 1080) in 2 s, holds 1.5 s, moves to (480, 1848) in 2
        // s and is removed.
        if (imageView == null || redPacket == null || redPacket.animation == null) {
            return;
        }
        LogManager.getInstance().d("chip_red_packet_doAnimation start");
        ChipGiftAnimation data = redPacket.animation;
        String start = data.start;
        String[] startArr = start.split(",");
        String pause = data.pause;
        String[] pauseArr = pause.split(",");
        String end = data.end;
        String[] endArr = end.split(",");
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        try {
            //数值转换
            float startXRadio = Float.parseFloat(startArr[0]);
            float startYRadio = Float.parseFloat(startArr[1]);
            int desX = (int) (startXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY = (int) (startYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            float pauseXRadio = Float.parseFloat(pauseArr[0]);
            float pauseYRadio = Float.parseFloat(pauseArr[1]);
            int desX2 = (int) (pauseXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY2 = (int) (pauseYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            float endXRadio = Float.parseFloat(endArr[0]);
            float endYRadio = Float.parseFloat(endArr[1]);
            int desX3 = (int) (endXRadio * DisplayUtils.getScreenWidth()) - width / 2;
            int desY3 = (int) (endYRadio * DisplayUtils.getScreenHeight()) - height / 2;

            //时间转换
            long startDuration = (long) (data.start_duration * 1000);
            long pauseDuration = (long) (data.pause_duration * 1000);
            long endDuration = (long) (data.end_duration * 1000);

            AnimatorSet animatorSetUp = new AnimatorSet();
            //起点移动到停留点
            ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", desX, desX2);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", desY, desY2);
            animatorSetUp.setDuration(startDuration);
            animatorSetUp.playTogether(translationX, translationY);

            AnimatorSet animatorSetMove = new AnimatorSet();
            //停留后移动到终点
            ObjectAnimator translationX1 = ObjectAnimator.ofFloat(imageView, "translationX", desX2, desX3);
            ObjectAnimator translationY1 = ObjectAnimator.ofFloat(imageView, "translationY", desY2, desY3);
            animatorSetMove.setDuration(endDuration);
            animatorSetMove.setStartDelay(pauseDuration);
            animatorSetMove.playTogether(translationX1, translationY1);

            final AnimatorSet set = new AnimatorSet();
            set.play(animatorSetMove).after(animatorSetUp);
            set.start();

            // Keyed like chip paths, which lets removeRedPacketViews and clearAll find and cancel
            // it.
            animatorSets.put(imageView.hashCode(), set);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    imageView.setVisibility(GONE);
                    imageView.clearAnimation();
                    ChipGiftAnimationContainer.this.removeView(imageView);
                    animatorSets.remove(imageView.hashCode());
                    LogManager.getInstance().d("chip_red_packet_doAnimation end");
                }
            });
        } catch (Exception e) {
            LogManager.getInstance().d("chip_red_packet---doAnimation exception" + e.getMessage());
        }
    }

    private void flyToTarget(final View view) {
        // Moves the tapped chip from its current screen spot toward the target over 2 s while
        // shrinking it to a tenth of its size, then removes it.
        if (view == null || isDetached) {
            return;
        }
        int[] startLocation = new int[2];
        view.getLocationOnScreen(startLocation);

        int[] location = new int[2];
        if (targetView == null) {
            if (targetListener != null) {
                location = targetListener.getTargetLocation();
            }
        } else {
            targetView.getLocationOnScreen(location);
        }

        float startX = startLocation[0];
        float startY = startLocation[1];

        Size size;
        int width = 0;
        int height = 0;
        // Size follows the same choice: targetView uses its layout params, the listener its
        // reported size, and width and height stay 0 when neither is available.
        if (targetView == null) {
            if (targetListener != null) {
                size = targetListener.getTargetSize();
                width = size.getWidth();
                height = size.getHeight();
            }
        } else {
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            width = layoutParams.width;
            height = layoutParams.height;
        }

        // The icon is centred horizontally on the target and its bottom edge placed at the
        // target's vertical centre: a target at (900, 100) sized 100x100 and a 120x120 icon give
        // endX 900 + 50 - 60 = 890 and endY 100 + 50 - 120 = 30.
        float endX = location[0] + width / 2 - view.getLayoutParams().width / 2;
        float endY = location[1] + height / 2 - view.getLayoutParams().height;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.1f);

        set.setDuration(2000);
        set.playTogether(translationX, translationY, scaleX, scaleY);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the chip and any path entry still stored under its hashCode.
                view.clearAnimation();
                ChipGiftAnimationContainer.this.removeView(view);
                animatorSets.remove(view.hashCode());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    private long randomDelayMillis(ChipGiftBean gift) {
        // The cast to long happens before the multiplication, so the delay is a whole number of
        // seconds: delay_min 1, delay_max 3 and a random 0.7 give 1 + 1.4 = 2.4, truncated to 2,
        // so 2000 ms.
        return (long) (gift.delay_min + (gift.delay_max - gift.delay_min) * Math.random()) * 1000;
    }


    private boolean isBeyondLimit(ChipGiftBean gift) {
        // Logged-out users are never limited. For the gift's appid in today's record it compares
        // the total against daily_get_total, the count under the gift's uid against
        // daily_get_anchor_total and the count under its roomid against daily_get_room_total; any
        // count that reached its limit gives true, so daily_get_total 3 with a stored total of 3
        // gives true.
        if (!UserUtilsLite.isLogin()) {
            return false;
        }
        if (gift != null) {
            String appid = gift.appid;
            String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-date-" + today);
            LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-serverChipGiftBean-" + gift);
            String recordJson = PreferenceManagerLite.getString(prefKey);
            LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-localChipGiftRecordJson-" + recordJson);
            if (TextUtils.isEmpty(recordJson)) {//上次记录为空继续弹出
                LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-No Beyond  Cache is empty");
                return false;
            }
            // A record dated another day is deleted and the gift allowed; a record that cannot be
            // parsed counts as no limit.
            try {
                ChipGiftRecordList localChipGiftRecord = JSONUtils.fromJson(ChipGiftRecordList.class, recordJson);
                if (localChipGiftRecord != null) {
                    String lastDate = localChipGiftRecord.date;
                    if (TextUtils.equals(today, lastDate)) {//同一天日期
                        if (localChipGiftRecord.chips != null && localChipGiftRecord.chips.containsKey(appid)) {
                            ChipGiftRecordBean record = localChipGiftRecord.chips.get(appid);
                            if (record != null) {
                                int total = record.total;
                                if (total >= gift.daily_get_total) {
                                    LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-Beyond total Limit");
                                    return true;
                                }
                                HashMap<String, Integer> uids = record.uids;
                                if (uids != null && uids.containsKey(gift.uid)) {
                                    int count = uids.get(gift.uid);
                                    if (count >= gift.daily_get_anchor_total) {
                                        LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-Beyond uid Limit");
                                        return true;
                                    }
                                }
                                HashMap<String, Integer> roomids = record.roomids;
                                if (roomids != null && roomids.containsKey(gift.roomid)) {
                                    int count = roomids.get(gift.roomid);
                                    if (count >= gift.daily_get_room_total) {
                                        LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-Beyond roomid Limit");
                                        return true;
                                    }
                                }
                            }
                        }
                    } else {
                        LogManager.getInstance().log("ChipGiftAnimation", "isBeyondLimit-No Beyond  Date is Change,Clear Cache");
                        clearGiftRecord();//数据记录清空
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean canShow() {
        // Only isPermitted is called; with no listener set, every show is allowed.
        if (permissionListener != null) {
            return permissionListener.isPermitted();
        }
        LogManager.getInstance().log("ChipGiftAnimation", "isCanShow-- true");
        return true;
    }

    private void showShareRedPacket(final ChipGiftBean redPacket) {
        // Adds a 40x48 dp red-packet icon tagged with its bean, which is how removeRedPacketViews
        // finds it, and starts its hover path.
        if (redPacket == null || !canShow()) {
            return;
        }
        final ImageView icon = new ImageView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dip2px(40), DisplayUtils.dip2px(48));
        icon.setLayoutParams(params);
        addView(icon);
        icon.setTag(redPacket);
        // Taps within 400 ms after an accepted one are dropped; a tap is forwarded only while the
        // icon's context is not finishing and a listener is set.
        RxUtils.clicks(icon).throttleFirst(400, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (icon != null && !Utils.isContextFinishing(icon.getContext())) {
                    if (redPacketListener == null) return;

                    redPacketListener.onRedPacketClick(redPacket.renqiRedPacketInfo);
                }
            }
        });
        icon.setImageResource(R.drawable.share_red_packet_icon);
        animateRedPacket(icon, redPacket);
    }

    private void stopAll(boolean animStateFlag) {
        // Ends the current falling round: no more drops are scheduled and every falling animator
        // is cancelled. With animStateFlag false, as after a chip is opened, the background is
        // removed and the next queued round starts 2 s later; with true, as from clearAll, the
        // container is marked idle and nothing further starts.
        isStopped.set(true);
        handler.removeMessages(MSG_CHIP_GIFT_FALLING);
        int orgCount = fallingAnimators.size();
        // Backwards because cancelling fires onAnimationEnd, whose listener removes that animator
        // from fallingAnimators; walking from the end keeps the lower indices valid.
        for (int i = orgCount - 1; i >= 0; i--) {
            ObjectAnimator animator = fallingAnimators.get(i);
            animator.cancel();
        }
        fallingAnimators.clear();
        if (!animStateFlag) {
            // removeBgView changes the view tree, so it runs on the main thread, posted there when
            // needed.
            if (ThreadUtils.isMainThread()) {
                removeBgView();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeBgView();
                    }
                });
            }
            handler.removeMessages(MSG_CHIP_GIFT_FALLING_FINISH);
            handler.sendEmptyMessageDelayed(MSG_CHIP_GIFT_FALLING_FINISH, 2000);
        } else {
            isRunning.set(false);
        }
    }

    private void removeRedPacketViews() {
        // Views are collected first and removed after the scan, because removing children while
        // walking them by index would shift later children and skip some.
        try {
            List<View> redPacketViews = new ArrayList<>();
            // This local list shadows the field; this.animatorSets below means the field.
            List<AnimatorSet> animatorSets = new ArrayList<>();
            int viewCount = getChildCount();
            for (int i = 0; i < viewCount; i++) {
                View view = getChildAt(i);
                if (view != null && view.getTag() instanceof ChipGiftBean) {
                    ChipGiftBean gift = (ChipGiftBean) view.getTag();
                    if (gift != null && gift.isRedPacket) {
                        redPacketViews.add(view);
                        view.clearAnimation();
                        if (this.animatorSets != null) {
                            AnimatorSet animatorSet = this.animatorSets.get(view.hashCode());
                            animatorSets.add(animatorSet);
                        }
                    }
                }
            }
            for (int i = 0; i < redPacketViews.size(); i++) {
                View view = redPacketViews.get(i);
                ChipGiftAnimationContainer.this.removeView(view);
            }
            redPacketViews.clear();
            // Sets are cancelled after their views are gone; each cancel fires onAnimationEnd,
            // which removes the field's entry.
            for (int i = 0; i < animatorSets.size(); i++) {
                AnimatorSet animatorSet = animatorSets.get(i);
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
            }
            animatorSets.clear();
        } catch (Exception e) {
        }
    }

    private void removeBgView() {
        // Releases the background and nulls the field so the next showBgView builds a fresh one.
        if (bgView != null) {
            ChipGiftAnimationContainer.this.removeView(bgView);
            bgView.release();
            bgView = null;
        }
    }

    private void saveGiftRecord(ChipGiftBean chipGift) {
        // Adds one open of this gift to the stored record: the total for its appid and the counts
        // under its uid and roomid, then writes the whole record back as JSON. With nothing
        // stored, or no chips map, a new record dated today is started. Saving appid A, uid 7,
        // room 9 twice gives uids {7: 2} and roomids {9: 2} under A. An existing record keeps its
        // stored date; isBeyondLimit deletes one from another day.
        String recordJson = PreferenceManagerLite.getString(prefKey);
        ChipGiftRecordList localChipGiftRecord = null;
        if (!TextUtils.isEmpty(recordJson)) {
            try {
                localChipGiftRecord = JSONUtils.fromJson(ChipGiftRecordList.class, recordJson);
            } catch (Exception e) {
            }
        }
        if (localChipGiftRecord == null || localChipGiftRecord.chips == null) {
            if (localChipGiftRecord == null) {
                localChipGiftRecord = new ChipGiftRecordList();
            }
            String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            localChipGiftRecord.date = today;
            if (localChipGiftRecord.chips == null) {
                localChipGiftRecord.chips = new HashMap<>();
            }
            ChipGiftRecordBean record = new ChipGiftRecordBean();
            localChipGiftRecord.chips.put(chipGift.appid, record);
            record.total++;
            if (record.uids == null) {
                record.uids = new HashMap<>();
            }
            record.uids.put(chipGift.uid, 1);

            if (record.roomids == null) {
                record.roomids = new HashMap<>();
            }
            record.roomids.put(chipGift.roomid, 1);
        } else {
            if (localChipGiftRecord.chips.containsKey(chipGift.appid)) {
                ChipGiftRecordBean record = localChipGiftRecord.chips.get(chipGift.appid);
                if (record != null) {
                    record.total++;
                    if (record.uids == null) {
                        record.uids = new HashMap<>();
                    }
                    if (record.uids.containsKey(chipGift.uid)) {
                        int uidCount = record.uids.get(chipGift.uid);
                        record.uids.put(chipGift.uid, uidCount + 1);
                    } else {
                        record.uids.put(chipGift.uid, 1);
                    }

                    if (record.roomids == null) {
                        record.roomids = new HashMap<>();
                    }
                    if (record.roomids.containsKey(chipGift.roomid)) {
                        int roomidCount = record.roomids.get(chipGift.roomid);
                        record.roomids.put(chipGift.roomid, roomidCount + 1);
                    } else {
                        record.roomids.put(chipGift.roomid, 1);
                    }
                }
            } else {
                ChipGiftRecordBean record = new ChipGiftRecordBean();
                localChipGiftRecord.chips.put(chipGift.appid, record);
                record.total++;
                if (record.uids == null) {
                    record.uids = new HashMap<>();
                }
                record.uids.put(chipGift.uid, 1);
                if (record.roomids == null) {
                    record.roomids = new HashMap<>();
                }
                record.roomids.put(chipGift.roomid, 1);
            }
        }
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(localChipGiftRecord);

        PreferenceManagerLite.putStringPref(prefKey, json);
    }

    private void setProgressVisible(View iconView, boolean isVisible) {
        // Only the RelativeLayout built by prepareAnimation holds a spinner; for other views
        // nothing happens. INVISIBLE keeps the spinner's space in the layout.
        if (iconView instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) iconView;
            int childCount = layout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View childAt = layout.getChildAt(j);
                if (childAt instanceof ProgressBar) {
                    childAt.setVisibility(isVisible ? VISIBLE : INVISIBLE);
                }
            }
        }
    }

    private void startNextGift() {
        // Must run on the main thread because it changes views and the queue; from any other
        // thread it reposts itself.
        if (ThreadUtils.isMainThread()) {
            // The previous round's background goes first, so a new round never shows an old one.
            removeBgView();
            isRunning.set(true);
            isStopped.set(false);
            // Polling at the start marks the gift as taken; a gift without falling_info is skipped
            // and the next one tried at once.
            ChipGiftBean gift = pendingGifts.peek();
            fallingCount = 0;
            if (gift != null) {
                pendingGifts.poll();//代表开始处理了
                ChipGiftBean.FallingInfo fallingInfo = gift.falling_info;
                if (fallingInfo != null) {
                    if (fallingInfo.show_time || !TextUtils.isEmpty(fallingInfo.bg_url)) {
                        // Background length with fixed spacing: box_sum 5, interval max 800 and
                        // falling max 3000 give 5 * 800 + 3000 = 7000 ms.
                        long aniTime = gift.falling_info.getBox_sum() * gift.falling_info.getInterval_time_max() + gift.falling_info.getFalling_time_max();
                        // With a range, the box_sum delays are drawn here, stored for
                        // scheduleFalling and summed: three delays of 600, 700 and 900 with
                        // falling max 3000 give 5200 ms.
                        if (gift.falling_info.getInterval_time_min() != gift.falling_info.getInterval_time_max()) {
                            intervalTimes.clear();
                            long totalDelay = 0;
                            for (int i = 0; i < gift.falling_info.getBox_sum(); i++) {
                                long delay = gift.falling_info.getInterval_time_min() + random.nextInt((int) (gift.falling_info.getInterval_time_max() - gift.falling_info.getInterval_time_min()));
                                totalDelay += delay;
                                intervalTimes.add(delay);
                            }
                            aniTime = totalDelay + gift.falling_info.getFalling_time_max();
                        }
                        showBgView(aniTime, gift.falling_info.bg_url);
                    }
                    LogManager.getInstance().log("ChipGiftAnimation", ("startNextChipGiftAni:" + gift));
                    // The first drop happens now; later drops come back through
                    // MSG_CHIP_GIFT_FALLING.
                    scheduleFalling(gift);
                } else {
                    LogManager.getInstance().log("ChipGiftAnimation", ("startNextChipGiftAni: fallingInfo== null do next"));
                    startNextGift();
                }
            } else {
                // An empty queue ends the chain; the next receiveChipGift starts it again.
                isRunning.set(false);
                LogManager.getInstance().log("ChipGiftAnimation", ("startNextChipGiftAni: null over"));
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startNextGift();
                }
            });
        }
    }

    private boolean addFallingIcon(final ChipGiftBean chipGift) {
        // Adds one falling icon and returns true, or returns false without adding when there are
        // no image URLs, showing is not permitted or the container is narrower than the icon;
        // false ends the round in scheduleFalling.
        final ObjectAnimator fallingAnimator;
        ChipGiftBean.FallingInfo fallingInfo = chipGift.falling_info;
        if (fallingInfo.getImage_list() == null || fallingInfo.getImage_list().size() == 0 || !canShow()) {
            return false;
        } else {
            final ImageView icon = new ImageView(getContext());
            // A random image from the list; an empty entry falls back to the first one.
            int randomIndex = random.nextInt(fallingInfo.getImage_list().size());
            String iconUrl = fallingInfo.getImage_list().get(randomIndex);
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = fallingInfo.getImage_list().get(0);
            }

            int iconWidth = DisplayUtils.dip2px(fallingInfo.getWidth());
            int iconHeight = DisplayUtils.dip2px(fallingInfo.getHeight());
            addView(icon, new LayoutParams(iconWidth, iconHeight));
            // A container narrower than the icon leaves no room for a random x, so the icon that
            // was just added is taken out again.
            if ((getWidth() - iconWidth) < 0) {
                removeView(icon);
                return false;
            }
            // x in [0, width - iconWidth) keeps the icon inside the sides; y = -iconHeight places
            // it just above the top edge.
            icon.setX(random.nextInt(getWidth() - iconWidth));
            icon.setTag(chipGift);
            icon.setY(-iconHeight);
            // Falling icons use chipClickHandler, whose success path stops the whole round.
            icon.setOnClickListener(chipClickHandler);
            icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN comes before the click, so the point is stored before onClick
                    // reads it, and returning false lets the click still happen. The point is kept
                    // in thousandths of screen size: a raw x of 540 on a 1080 px screen gives 0.5.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        float widthRadio = x / DisplayUtils.getScreenWidth();
                        float heightRadio = y / DisplayUtils.getScreenHeight();
                        widthRadio = Math.round(widthRadio * 1000) / 1000.0f;
                        heightRadio = Math.round(heightRadio * 1000) / 1000.0f;
                        chipClickHandler.setTouchPoint(widthRadio, heightRadio);
                    }
                    return false;
                }
            });
            // Linear fall from just above the top edge to the container's bottom, lasting
            // falling_time_min, or a random time in [min, max) when the two differ.
            fallingAnimator = ObjectAnimator.ofFloat(icon, "translationY", -iconHeight, getHeight());
            if (fallingInfo.getFalling_time_min() == fallingInfo.getFalling_time_max()) {
                fallingAnimator.setDuration(fallingInfo.getFalling_time_min());
            } else {
                fallingAnimator.setDuration(fallingInfo.getFalling_time_min() + random.nextInt((int) (fallingInfo.getFalling_time_max() - fallingInfo.getFalling_time_min())));
            }
            //匀速线性移动
            fallingAnimator.setInterpolator(new LinearInterpolator());
            // Tracked so stopAll can cancel it; the end listener removes both the icon and this
            // entry.
            fallingAnimators.add(fallingAnimator);
            fallingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogManager.getInstance().log("ChipGiftAnimation", ("addChipGiftAni: onAnimationEnd()"));
                    removeView(icon);
                    fallingAnimators.remove(animation);
                }
            });
            GlideImageLoader.Companion.getInstance().loadImageWithError(iconUrl, icon, GlideImageLoader.ImageFitType.Default, -1, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LogManager.getInstance().log("ChipGiftAnimation", ("addChipGiftAni:download-icon  failure:isStopAni = " + isStopped.get() + "," + e));
                    // The fall starts only once the image settles, on success or on error. If
                    // stopAll ran meanwhile, it never starts and the icon is removed.
                    if (!isStopped.get()) {
                        fallingAnimator.start();
                    } else {
                        removeView(icon);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    LogManager.getInstance().log("ChipGiftAnimation", ("addChipGiftAni:download-icon success，isStopAni = " + isStopped.get()));
                    if (!isStopped.get()) {
                        fallingAnimator.start();
                    } else {
                        removeView(icon);
                    }
                    return false;
                }
            }, R.drawable.chip_gift_default_icon);
            return true;
        }
    }

    /**
     * Checked by showBgView; when false, rounds run without a background.
     */
    private boolean bgEnabled = true;
    private boolean isBgAdded = false;
    /**
     * At most one background at a time; removeBgView releases it between rounds.
     */
    private ChipGiftAniBgView bgView = null;

    private void showBgView(long lastingMillis, String url) {
        // An existing background is restarted with the new length and URL instead of adding a
        // second one.
        if (!bgEnabled) {
            return;
        }
        if (bgView == null) {
            bgView = new ChipGiftAniBgView(getContext());
            addView(bgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bgView.start(lastingMillis, url);
        } else {
            bgView.start(lastingMillis, url);
        }
    }

    public void reset() {
        // Queued rounds and pending messages go first so nothing restarts while clearAll tears
        // down views and animators.
        clearPending();
        clearAll();
    }

    private synchronized void checkLimitAndQueue() {
        ChipGiftBean gift = pendingGifts.peek();
        if (gift != null && !isBeyondLimit(gift)) {
            LogManager.getInstance().log("ChipGiftAnimation", ("checkChipGiftBeyondLimit--Not Beyond Limit"));
            pendingGifts.poll();//代表开始处理了
            long delay = randomDelayMillis(gift);
            Message msg = Message.obtain();
            msg.what = MSG_CHIP_GIFT_ANIMATION;
            msg.obj = gift;
            handler.sendMessageDelayed(msg, delay);
        } else {
            LogManager.getInstance().log("ChipGiftAnimation", ("checkChipGiftBeyondLimit-- Beyond Limit Pop"));
            pendingGifts.poll();
        }
    }

    /**
     * Asked by canShow before each path chip, falling icon and red packet; only isPermitted is
     * called in this class.
     */
    public interface ChipGiftPermissionListener {
        boolean isPermitted();
        // Called by the legacy room (LiveBase) under these names.
        default boolean hasPermission() { return false; }
    }

    /**
     * Used by flyToTarget when targetView is null: a location in screen coordinates and a size in
     * pixels.
     */
    public interface ChipGiftTargetListener {
        int[] getTargetLocation();

        Size getTargetSize();
    }

    /**
     * Receives the share red packet's info when its icon is tapped.
     */
    public interface ChipRedPacketClickListener {
        void onRedPacketClick(RenqiRedPacketInfo renqiRedPacket);
    }

    /**
     * Result of requestChipGiftOpen; errno -1 with an empty message means the reply had no
     * readable data.
     */
    public interface ChipGiftOpenListener {
        void onOpenSuccess(ChipGiftOpenBean data);

        void onOpenFailed(int errno, String errmsg);
    }

    public void dismissDialogs() {
        // Dismiss errors are swallowed so release can go on.
        try {
            if (giftDialog != null) {
                giftDialog.dismiss();
                giftDialog = null;
            }
            if (emptyDialog != null) {
                emptyDialog.dismiss();
                emptyDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void release() {
        // Called from onDetachedFromWindow; once the permission listener is dropped, canShow
        // returns true until a new one is set.
        dismissDialogs();
        reset();
        permissionListener = null;
    }

    public void resumeAnimations() {
        isStopAnim = false;
    }

    /**
     * Only sets the flag handleMessage reads; animators already running are not paused.
     */
    public void pauseAnimations() {
        isStopAnim = true;
    }

    public void prepareAnimation(final ChipGiftBean chipGift) {
        // Builds one tappable chip: a RelativeLayout holding the image and a hidden, centred
        // spinner, tagged with the bean and handled by redPacketClickHandler. Nothing happens
        // without a chip_icon URL or permission. The path starts only once the image has loaded or
        // failed, and on failure the default icon is set first.
        LogManager.getInstance().log("ChipGiftAnimation", ("prepareAnimation--start"));
        if (chipGift != null && !TextUtils.isEmpty(chipGift.chip_icon) && canShow()) {
            RelativeLayout container = new RelativeLayout(getContext());
            if (iconLayoutParams == null) {
                iconLayoutParams = new ViewGroup.LayoutParams(DisplayUtils.dip2px(chipGift.chip_icon_width), DisplayUtils.dip2px(chipGift.chip_icon_height));
            } else {
                iconLayoutParams.width = DisplayUtils.dip2px(chipGift.chip_icon_width);
                iconLayoutParams.height = DisplayUtils.dip2px(chipGift.chip_icon_height);
            }
            container.setLayoutParams(iconLayoutParams);

            final ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(iconLayoutParams);
            container.addView(icon);

            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chip_gift_loading));
            if (progressLayoutParams == null) {
                progressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setVisibility(INVISIBLE);
            container.addView(progressBar, progressLayoutParams);

            addView(container);
            final RelativeLayout layout = container;
            container.setTag(chipGift);
            container.setOnClickListener(redPacketClickHandler);
            // Same touch recording as for falling icons, feeding this container's click handler.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        float widthRadio = x / DisplayUtils.getScreenWidth();
                        float heightRadio = y / DisplayUtils.getScreenHeight();
                        widthRadio = Math.round(widthRadio * 1000) / 1000.0f;
                        heightRadio = Math.round(heightRadio * 1000) / 1000.0f;
                        redPacketClickHandler.setTouchPoint(widthRadio, heightRadio);
                    }
                    return false;
                }
            });
            GlideImageLoader.Companion.getInstance().loadImage(chipGift.chip_icon, icon, GlideImageLoader.ImageFitType.Default, -1, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LogManager.getInstance().log("ChipGiftAnimation", ("download-icon  failure:" + e));
                    icon.setImageResource(R.drawable.chip_gift_default_icon);
                    animateChipPath(layout, chipGift);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    LogManager.getInstance().log("ChipGiftAnimation", ("download-icon success"));
                    animateChipPath(layout, chipGift);
                    return false;
                }
            });
        }

    }


    public synchronized void receiveChipGift(final ChipGiftBean chipGift) {
        // Null gifts, gifts without falling_info and gifts that may not be shown now are rejected
        // before queueing.
        if (chipGift == null || chipGift.falling_info == null || !canShow()) {
            LogManager.getInstance().log("ChipGiftAnimation", ("receiveChipGift return error:" + chipGift + "," + canShow()));
            return;
        }
        // The queue and isRunning change only on the main thread; calls from elsewhere post
        // themselves there.
        if (ThreadUtils.isMainThread()) {
            LogManager.getInstance().log("ChipGiftAnimation", ("receiveChipGift:" + chipGift));
            pendingGifts.add(chipGift);//添加到等待队列
            //当前没有进行中的掉落时开始下一轮
            if (!isRunning.get()) {
                startNextGift();
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    receiveChipGift(chipGift);
                }
            });
        }
    }

    public void receiveShareRedPacket(RenqiRedPacketInfo renqiRedPacketInfo) {
        // Replaces any pending red-packet loop with one for this info; handleMessage shows a
        // packet at once and then every 3 s.
        handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
        Message msg = Message.obtain();
        msg.what = MSG_CHIP_SHARE_RED_PACKET;
        msg.obj = renqiRedPacketInfo;
        handler.sendMessage(msg);
    }

    public void clearAll() {
        // stopAll(true) leaves the container idle so no next round is scheduled; removeAllViews
        // takes off every chip, falling icon, red packet and the background.
        try {
            stopAll(true);
            removeAllViews();
            // Sets are copied out first because cancelling fires onAnimationEnd, which removes
            // entries from animatorSets; cancelling while walking the SparseArray would shift its
            // indices.
            List<AnimatorSet> animatorSetList = new ArrayList<>();
            if (animatorSets != null) {
                for (int i = 0; i < animatorSets.size(); i++) {
                    AnimatorSet animatorSet = animatorSets.valueAt(i);
                    if (animatorSet != null) {
                        animatorSetList.add(animatorSet);
                    }
                }
                for (int i = 0; i < animatorSetList.size(); i++) {
                    AnimatorSet animatorSet = animatorSetList.get(i);
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                }
                animatorSetList.clear();
                animatorSets.clear();
            }
        } catch (Exception e) {
        }
    }

    public void requestChipGiftOpen(final ChipGiftBean gift, final ChipGiftOpenListener openListener) {
        // Sends an asynchronous secured POST for the tapped gift and reports the outcome through
        // openListener.
        LogManager.getInstance().log("ChipGiftAnimation", ("requestChipGiftOpen--start"));
        final JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        LogManager.getInstance().log("ChipGiftAnimation", ("requestChipGiftOpen--onResponse-" + data.toString()));
                        try {
                            ChipGiftOpenBean chipGiftOpen = JSONUtils.fromJson(ChipGiftOpenBean.class, data.toString());
                            if (chipGiftOpen != null) {
                                // An exception thrown by onOpenSuccess is logged and does not turn
                                // into a failure callback.
                                try {
                                    if (openListener != null) {
                                        openListener.onOpenSuccess(chipGiftOpen);
                                    }
                                } catch (Exception e) {
                                    LogManager.getInstance().log("ChipGiftAnimation", ("requestChipGiftOpen--onOpenSuccess exception: " + e));
                                }
                                // Every parsed reply is counted, empty results included, whether
                                // or not the listener succeeded.
                                saveGiftRecord(gift);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Reached when the body, its data object or the parsed bean is missing, or parsing
                // threw.
                if (openListener != null) {
                    openListener.onOpenFailed(-1, "");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject result) {
                LogManager.getInstance().log("ChipGiftAnimation", ("requestChipGiftOpen--onFailure--errno:" + errno + ",msg=" + errmsg));
                if (openListener != null) {
                    openListener.onOpenFailed(errno, errmsg);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", XpackConfig.getChannel());
        // The channel goes into the URL; the gift fields go in as secured POST parameters.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.CHIP_GIFT_OPEN, params);
        HttpRequest request = new SecurityPostJsonRequest(url, listener, SecurityPostJsonRequest.SECURITY_TYPE);
        request.addHeader(SecurityPostJsonRequest.HEADER_KEY, SecurityPostJsonRequest.HEADER_VALUE);
        request.addSecurityPostParameter("appid", gift.appid);
        request.addSecurityPostParameter("anchor_uid", gift.uid);
        request.addSecurityPostParameter("roomid", gift.roomid);
        request.addSecurityPostParameter("ts_id", gift.ts_id);
        // dcsn joins the current user id, the anchor uid and the current time in milliseconds into
        // one string, so it changes with each request.
        request.addSecurityPostParameter("dcsn", UserUtilsLite.getUserId() + gift.uid + System.currentTimeMillis());
        // Touch point and icon size are the thousandths recorded by the click handler.
        request.addSecurityPostParameter("point_x", gift.touchPointX);
        request.addSecurityPostParameter("point_y", gift.touchPointY);
        request.addSecurityPostParameter("icon_width_ratio", gift.iconWidth);
        request.addSecurityPostParameter("icon_height_ratio", gift.iconHeight);
        HttpClient.executeAsync(request);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * The chips fly to anchor: its place on screen and its size.
     */
    public void setAnchor(final View anchor) {
        // Replaces any target listener set before. Location and size are read when a chip starts
        // flying, so the anchor's position at that moment is used.
        setTargetListener(new ChipGiftTargetListener() {
            @Override
            public int[] getTargetLocation() {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                return location;
            }

            @Override
            public Size getTargetSize() {
                return new Size(anchor.getWidth(), anchor.getHeight());
            }
        });
    }

    public void setTargetListener(ChipGiftTargetListener targetListener) {
        this.targetListener = targetListener;
    }

    public void setPermissionListener(ChipGiftPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void setRedPacketListener(ChipRedPacketClickListener redPacketListener) {
        this.redPacketListener = redPacketListener;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void clearRedPacketViews() {
        // The 3 s red-packet loop is stopped before the icons are removed so no new one appears.
        handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
        removeRedPacketViews();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_BEYOND_LIMIT:
                checkLimitAndQueue();
                break;
            case MSG_CHIP_GIFT_ANIMATION:
                if (msg.obj != null) {
                    ChipGiftBean chipGift = (ChipGiftBean) msg.obj;
                    if (!isStopAnim) {
                        prepareAnimation(chipGift);
                    }
                }
                break;
            // When paused, the rest of this round is abandoned and the queue moves on to the next
            // gift.
            case MSG_CHIP_GIFT_FALLING:
                if (msg.obj != null) {
                    ChipGiftBean chipGift = (ChipGiftBean) msg.obj;
                    //继续掉落
                    if (!isStopAnim) {
                        scheduleFalling(chipGift);
                    } else {
                        startNextGift();
                    }
                }
                break;
            // Sent by scheduleFalling after a round's last drop and by stopAll(false) after a chip
            // is opened.
            case MSG_CHIP_GIFT_FALLING_FINISH:
                startNextGift();
                break;
            // Repeats itself every 3 s with the same info, even while paused, when only the
            // display is skipped, until receiveShareRedPacket, clearRedPacketViews or clearPending
            // removes it.
            case MSG_CHIP_SHARE_RED_PACKET:
                handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
                if (!isStopAnim) {
                    if (msg.obj != null && msg.obj instanceof RenqiRedPacketInfo) {
                        RenqiRedPacketInfo redPacket = (RenqiRedPacketInfo) msg.obj;
                        // buildRedPacketBean draws a new column for each repeat, so successive
                        // packets appear in different places.
                        ChipGiftBean formatRedPacket = ShareRedPacketHelper.buildRedPacketBean(redPacket);
                        showShareRedPacket(formatRedPacket);
                    }
                }
                // A fresh Message is needed because the one being handled is recycled by the
                // Looper after dispatch.
                Message msg2 = Message.obtain();
                msg2.obj = msg.obj;
                msg2.what = msg.what;
                handler.sendMessageDelayed(msg2, 3000);
                break;
            default:
                break;
        }
    }

    /**
     * Tap handler for falling icons, with the same touch bookkeeping and single-request guard as
     * redPacketClickHandler, but a successful open stops the whole falling round, and a failure
     * only shows a toast while the icons keep falling.
     */
    private MyClickListener chipClickHandler = new MyClickListener() {
        float touchX = 0;//点击点x坐标
        float touchY = 0;//点击点y坐标

        @Override
        public void setTouchPoint(float x, float y) {
            this.touchX = x;
            this.touchY = y;
        }

        @Override
        public void onClick(View v) {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                return;
            }
            final ChipGiftBean gift = (ChipGiftBean) v.getTag();
            if (gift != null) {
                gift.touchPointX = touchX;
                gift.touchPointY = touchY;

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                if (layoutParams != null) {
                    float widthRadio = layoutParams.width / (float) DisplayUtils.getScreenWidth();
                    float heightRadio = layoutParams.height / (float) DisplayUtils.getScreenHeight();
                    gift.iconWidth = Math.round(widthRadio * 1000) / 1000.0f;
                    gift.iconHeight = Math.round(heightRadio * 1000) / 1000.0f;
                }
            } else {
                return;
            }

            if (isOpening) {
                return;
            }
            isOpening = true;
            requestChipGiftOpen(gift, new ChipGiftOpenListener() {
                @Override
                public void onOpenSuccess(ChipGiftOpenBean data) {
                    isOpening = false;
                    if (isDetached) {
                        return;
                    }
                    // Cancelling each fall also removes its icon through the end listener, and the
                    // next queued round starts 2 s later.
                    stopAll(false);
                    if (data != null) {
                        // Types 1 and 2 are handled as for path chips; any other type only shows
                        // the empty-gift toast.
                        if (data.type == 1) {
                            if (data.dialog != null && !data.is_null) {
                                giftDialog = new ChipGiftDialog(getContext());
                                giftDialog.setFrom(fromPage);
                                giftDialog.setRoomId(roomId);
                                giftDialog.showWithData(data);
                            } else {
                                emptyDialog = new ChipGiftEmptyDialog(getContext());
                                emptyDialog.show();
                            }
                        } else if (data.type == 2) {
                            if (!data.is_null) {
                                if (!TextUtils.isEmpty(data.jump_to)) {
                                    JumpUtils.H5Inner.url(data.jump_to).setFrom(fromPage).setRoomId(roomId).setFullScreen(false).start(ChipGiftAnimationContainer.this.getContext());
                                }
                            } else {
                                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_gift_empty));
                            }
                        } else {
                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_gift_empty));
                        }
                    }
                }

                @Override
                public void onOpenFailed(int errno, String errmsg) {
                    isOpening = false;
                    if ((errno == 5450 || errno == 1099) && !TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToast(getContext(), errmsg);
                    } else {
                        ToastUtils.showToastRes(getContext(), R.string.chip_gift_open_failed);
                    }
                }
            });
        }
    };

    /**
     * Lets a touch listener hand the down point to the click handler that will read it.
     */
    private interface MyClickListener extends View.OnClickListener {
        void setTouchPoint(float touchX, float touchY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared so open callbacks act again after the container is attached again.
        this.isDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        release();
    }

    static class ShareRedPacketHelper {
        /**
         * Shared by every container in the process; it starts at 0, which every candidate x
         * clears.
         */
        private static float lastPathX;

        /**
         * Builds a bean for a vertical drop: x fixed at one of 0.2 to 0.8 in steps of 0.1,
         * entering at the top edge, hovering at y 0.4 to 0.7 and leaving at the bottom edge.
         */
        static ChipGiftBean buildRedPacketBean(RenqiRedPacketInfo renqiRedPacket) {
            Random random = new Random();
            ChipGiftBean redPacket = new ChipGiftBean();
            ChipGiftAnimation animation = new ChipGiftAnimation();
            //产生随机值，随机位置（0.2，0.8）
            float randomX = (float) (2 + random.nextInt(7)) * 1.0f / 10.0f;
            //与上一个位置的差值需大于0.15（位置不能密连在一起）
            while (Math.abs(randomX - lastPathX) <= 0.15f) {
                //产生随机值，随机位置（0.2，0.8）
                randomX = (float) (2 + random.nextInt(7)) * 1.0f / 10.0f;
            }
            // The loop rejects any x within 0.15 of the previous one, so with steps of 0.1
            // consecutive packets sit at least 0.2 apart: after 0.5, only 0.2, 0.3, 0.7 and 0.8
            // are accepted.
            lastPathX = randomX;
            //随机停留高度（0.4~0.7）
            float randomY = (float) (4 + random.nextInt(4)) * 1.0f / 10.0f;
            // Points are "x,y" strings in screen fractions, as animateRedPacket expects; with
            // these durations in seconds each packet lasts 2 + 1.5 + 2 = 5.5 s.
            animation.start = randomX + "," + 0.0f;
            animation.pause = randomX + "," + randomY;
            animation.end = randomX + "," + 1.0f;
            animation.start_duration = 2;//起始动画时长
            animation.end_duration = 2;//动画结束时长
            animation.pause_duration = 1.5f;//停留时长
            redPacket.animation = animation;
            // isRedPacket lets removeRedPacketViews tell these icons from chips.
            redPacket.isRedPacket = true;
            redPacket.renqiRedPacketInfo = renqiRedPacket;
            return redPacket;
        }
    }

    public ChipGiftAnimationContainer(@NonNull Context context) {
        super(context);
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The room's anchor, whose chip gifts this container shows (the game room sets it). */
    // ---- The legacy room (LiveBase) calls this. ----

    private String authorId;

    /**
     * Stored only; nothing in this class reads it.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }
}
