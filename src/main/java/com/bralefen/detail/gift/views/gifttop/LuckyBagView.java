/*
 * Shows a lucky-bag progress strip that follows ratio updates from LuckyBagManager while it is
 * visible. show() zeroes the bar, registers the ratio callback and starts polling, and each update
 * arrives in setProgress. While no popup is showing, an update below 95 queues popup centering and
 * a five-second hide, and if positive also reveals the popup and animates the bar up from zero;
 * other updates set the bar directly. At or above 95 the popup hides and a looping flash-and-scale
 * pulse runs until a lower ratio arrives or the view hides. hide(), reached from hideIfVisible or
 * on detach, stops polling and the animations.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.view.IndicatorLayout;

public class LuckyBagView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * The what-code of the delayed popup hide; hide() removes it so a pending one cannot fire
     * after the view is gone.
     */
    private static final int MSG_HIDE_POPUP = 100;
    /**
     * Serves twice, in milliseconds: as the length of the bar's fill animation and as the click
     * debounce window in onClick.
     */
    private static final int ANIMATION_DURATION = 500;
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView outerFlashTv;
    private LuckyBagProgressBar progressBar;
    private IndicatorLayout popupLayout;
    /**
     * Bound to the main looper, so the delayed popup hide comes back through handleMessage on the
     * UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Set once a positive ratio below 95 has revealed the popup. While true, updates skip the
     * popup, the hide timer and the fill animation and set the bar directly. show() and detach
     * clear it.
     */
    boolean popupShowing = false;
    /**
     * Added to LuckyBagManager in show(); each polled ratio goes straight to setProgress.
     */
    private LuckyBagManager.OnLuckyBagSyncPullListener syncPullListener = new LuckyBagManager.OnLuckyBagSyncPullListener() {
        @Override
        public void onRatioUpdated(float ratio) {
            setProgress(ratio);
        }
    };

    private ObjectAnimator flashAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet animatorSet;
    /**
     * Kept in a field so hide() can cancel a fill animation that is still running.
     */
    private ValueAnimator progressAnimator;

    public LuckyBagView(Context context) {
        this(context, null);
    }

    public LuckyBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so the lookups below search its own children.
        LayoutInflater.from(context).inflate(R.layout.lucky_bag_view, this);
        // The whole bag area is the click target, and onClick checks this id.
        findViewById(R.id.lucky_bag_layout).setOnClickListener(this);
        outerFlashTv = findViewById(R.id.lucky_bag_progress_bar_outer_flash_tv);
        progressBar = findViewById(R.id.lucky_bag_progress_bar);
        popupLayout = findViewById(R.id.lucky_bag_popup);

        leftIv = findViewById(R.id.lucky_bag_left_iv);
        rightIv = findViewById(R.id.lucky_bag_right_iv);
    }

    public void show() {
        // Cleared so the first update after showing again reveals the popup and runs the fill
        // animation.
        popupShowing = false;
        if (progressBar != null) {
            // Zeroes the bar so a value left from an earlier show is not visible before the first
            // update arrives.
            progressBar.setProgress(0f);
        }
        setVisibility(View.VISIBLE);
        LuckyBagManager.getInstance().addListener(syncPullListener);
        LuckyBagManager.getInstance().startPolling();
    }

    public void hideIfVisible() {
        // Returns early when not visible, so repeated calls do not stop polling or touch the
        // animations again.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        hide();
    }

    private void hide() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_POPUP);
        }
        LuckyBagManager.getInstance().stopPolling();
        setVisibility(View.GONE);
        stopAnimators();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    private void hidePopup() {
        if (popupLayout != null) {
            popupLayout.setVisibility(INVISIBLE);
        }
    }
    /**
     * Example: with no popup showing, ratio 40 reveals the popup, queues its centering and a
     * five-second hide, and animates the bar from 0 to 40 over 500 ms. A following 60 takes the
     * else branch and sets 60 at once. Then 97 sets the bar, hides the popup and starts the pulse.
     * A ratio of 0 with no popup still queues the centering and the hide but reveals nothing.
     */
    public void setProgress(float ratio) {
        if (ratio < 95 && !popupShowing) {
            if (ratio > 0) {
                popupLayout.setVisibility(VISIBLE);
                popupShowing = true;
            }
            // Posted so the widths are read after layout, once the just-revealed popup and the
            // icons have measured sizes.
            post(new Runnable() {
                @Override
                public void run() {
                    // Skips the layout work once the hosting activity is finishing.
                    if (isActivityFinishing()) {
                        return;
                    }
                    // center the popup in the space between the left and right icons
                    int screenWidth = DisplayUtils.getScreenWidth();
                    int popLayoutWidth = popupLayout.getWidth();
                    int leftViewWidth = DisplayUtils.dip2px(19) + leftIv.getWidth();
                    int rightViewWidth = DisplayUtils.dip2px(22) + rightIv.getWidth();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
                    // Example: screen 1080, left side 100, right side 120 and popup 200 give 100 +
                    // (1080 − 100 − 120) / 2 − 100 = 430. That puts the popup's middle at the
                    // center of the 860 px gap; the integer division drops any odd pixel.
                    layoutParams.leftMargin = leftViewWidth + (screenWidth - leftViewWidth - rightViewWidth) / 2 - popLayoutWidth / 2;
                    popupLayout.setLayoutParams(layoutParams);
                }
            });

            // After the popup is revealed, popupShowing keeps this branch from running again. So
            // the popup goes invisible five seconds later even if updates keep coming, and it
            // stays hidden until show() or a detach.
            handler.sendEmptyMessageDelayed(MSG_HIDE_POPUP, 5000);
            if (ratio > 0) {
                // Starts at zero rather than at the bar's current value; show() left the bar at
                // zero.
                progressAnimator = ValueAnimator.ofFloat(0, ratio);
                progressAnimator.setDuration(ANIMATION_DURATION);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (progressBar != null) {
                            progressBar.setProgress(value);
                        }
                    }
                });
                progressAnimator.start();
            }

        } else {
            if (progressBar != null) {
                progressBar.setProgress(ratio);
            }
        }
        // Runs after either branch, so every update decides the pulse: on at 95 or more, off
        // below.
        if (ratio >= 95) {
            hidePopup();
            startAnimators();
        } else {
            stopAnimators();
        }
    }

    /**
     * The flash fades outerFlashTv 0→1 and back, and the progress text scales from 1 to 1.2 on
     * both axes, each repeating forever. The set's 500 ms duration and interpolator apply to all
     * three children, and the 200 ms delay applies once when the set starts.
     */
    private void initAnimators() {
        flashAnimator = ObjectAnimator.ofFloat(outerFlashTv, ALPHA, 0f, 1f);
        flashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Reads progressText directly from the progress bar, so the bar must already be inflated
        // when the first pulse starts.
        scaleXAnimator = ObjectAnimator.ofFloat(progressBar.progressText, "scaleX", 1f,1.2f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator = ObjectAnimator.ofFloat(progressBar.progressText, "scaleY", 1f,1.2f);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(200);
        animatorSet.play(flashAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Built lazily. The isStarted check keeps repeated updates at or above 95, also during the
     * start delay, from restarting the pulse.
     */
    private void startAnimators() {
        if (animatorSet == null) {
            initAnimators();
        }
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    /**
     * Returns early unless the set is started. The set is nulled so the next start rebuilds it.
     * Alpha goes back to 0 so the flash stays hidden while idle.
     */
    private void stopAnimators() {
        if (animatorSet == null || !animatorSet.isStarted())
            return;

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (outerFlashTv != null) {
            // Alpha and scale are reset here because cancelling leaves each view at its
            // mid-animation value.
            outerFlashTv.setAlpha(0);
            outerFlashTv.clearAnimation();
        }
        if (progressBar != null && progressBar.progressText != null) {
            progressBar.progressText.setScaleX(1f);
            progressBar.progressText.setScaleY(1f);
            progressBar.progressText.clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops polling and the animations. popupShowing is then cleared, so a later
        // show runs the popup flow again.
        hide();
        popupShowing = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the popup-hide message is sent to this handler.
        if (msg.what == MSG_HIDE_POPUP) {
            hidePopup();
        }
    }
    /**
     * Wall-clock time of the last accepted click; the starting value of 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lucky_bag_layout) {
            // Example: a click at 1000 ms is accepted. One at 1300 ms is only 300 ms later, so it
            // is dropped without moving lastClickTime, and a click at 1600 ms is accepted.
            if (System.currentTimeMillis() - lastClickTime < ANIMATION_DURATION) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            String url = "https://activity.live.example/web/share/banner/2018/luckygift/index.html";
            // Opens a fixed web page inside the app.
            JumpUtils.H5Inner.with(url).start();

        }
    }

    /**
     * No context counts as finishing, so the posted layout bails out; a context that is not an
     * Activity never counts as finishing.
     */
    private boolean isActivityFinishing() {
        if (getContext() == null) {
            return true;
        }
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }
}
