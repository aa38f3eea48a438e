/*
 * A progress bar for lucky bag gifts. On construction it inflates its layout and requests the
 * remote config; when the config arrives it downloads five images and swaps them all in at once on
 * the UI thread. show() registers with LuckyBagManager and starts polling, and each polled ratio
 * passes through setProgress. setProgress animates the bar, briefly shows a bubble, and pulses the
 * count text and thumb once the ratio reaches the switch ratio. hide() and detaching stop the
 * polling, the pending messages and the animations, while gift events reach the view through
 * viewManager, which decides between show and hide.
 */
package com.bralefen.imgift.manager.top.luckybag;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.views.gifttop.LuckyBagManager;
import com.bralefen.detail.gift.views.gifttop.LuckyBagProgressBar;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;

/**
 * description: 福袋礼物进度条控件
 */
public class GiftLuckyBagView extends RelativeLayout implements WeakHandler.IHandler, View.OnClickListener {
    /**
     * Message code posted with a 5000 ms delay so the bubble hides itself after it has been shown.
     */
    private static final int MSG_HIDE_BUBBLE = 100;
    /**
     * Bound to the main looper; it delivers MSG_HIDE_BUBBLE back to handleMessage through the
     * IHandler interface.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Receives gift events and calls show or hide on this view; it also opens the explain page on
     * click.
     */
    public GiftLuckyBagViewManager viewManager = new GiftLuckyBagViewManager(this);

    private ImageView leftImageView;
    private ImageView rightImageView;
    private View progressBaseView;
    private LuckyBagProgressBar progressBar;
    private TextView countText;
    private ImageView progressRightIconView;
    private ImageView bubbleImageView;
    /**
     * The three animators and the set that plays them are built lazily by initAnimators.
     * stopAnimations sets animatorSet to null, so the next start rebuilds them.
     */
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet animatorSet;

    private LuckyBagConfigManager configManager;
    /**
     * Null until the config loads, in which case setProgress falls back to a switch ratio of 95.
     * The download listener matches incoming urls against this bean.
     */
    private LuckyBagConfigBean configBean;
    /**
     * Set only after all five images have been applied; until then a click opens the default
     * explain page.
     */
    private String shareUrl;
    private ValueAnimator progressAnimator;

    private GiftEventSubject eventSubject;

    public GiftLuckyBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLuckyBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Hands the parsed config to applyConfig, which starts the image downloads.
     */
    private LuckyBagConfigManager.OnLuckyBagConfigListener configListener = new LuckyBagConfigManager.OnLuckyBagConfigListener() {
        @Override
        public void onConfigLoaded(LuckyBagConfigBean config) {
            applyConfig(config);
        }
    };

    /**
     * One listener instance serves all five downloads, so its downloadList accumulates drawables
     * across callbacks. Cache-hit callbacks arrive on an IO worker thread, which is why the view
     * update is posted to the UI thread.
     */
    private LuckyBagConfigManager.OnLuckyBagConfigDownloadListener downloadListener = new LuckyBagConfigManager.OnLuckyBagConfigDownloadListener() {

        private final LuckyBagConfigDownloadList downloadList = new LuckyBagConfigDownloadList();

        @Override
        public void onImageReady(String url, String filePath) {

            if(isContextInvalid()) {
                return;
            }

            LogManager.getInstance().i("luckyBag","url:"+url+",filePath:"+filePath);
            LivingLog.log("devuser","luckyBag----"+"url:"+url+",filePath:"+filePath);
            // The callback's url selects which slot the drawable fills; a url matching none of the
            // five config fields is ignored.
            if(TextUtils.equals(url, configBean.progressBaseImage)) {
                downloadList.progressBaseImageDrawable = BitmapUtils.loadDrawable(true,filePath);
            } else if(TextUtils.equals(url, configBean.leftImage)) {
                downloadList.leftImageDrawable = BitmapUtils.loadDrawable(false,filePath);
            } else if(TextUtils.equals(url, configBean.rightImage)) {
                downloadList.rightImageDrawable = BitmapUtils.loadDrawable(false,filePath);
            } else if(TextUtils.equals(url, configBean.progressRightIcon)) {
                downloadList.progressRightIconDrawable = BitmapUtils.loadDrawable(false,filePath);
            } else if(TextUtils.equals(url, configBean.bubbleImage)) {
                downloadList.bubbleImageDrawable = BitmapUtils.loadDrawable(false,filePath);
            }

            // 所有图片就绪后统一替换
            if(downloadList.isDownloaded()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            LivingLog.log("devuser","luckyBag---替换配置");
                            progressBaseView.setBackground(downloadList.progressBaseImageDrawable);
                            leftImageView.setImageDrawable(downloadList.leftImageDrawable);
                            rightImageView.setImageDrawable(downloadList.rightImageDrawable);
                            progressRightIconView.setImageDrawable(downloadList.progressRightIconDrawable);
                            bubbleImageView.setImageDrawable(downloadList.bubbleImageDrawable);

                            // The bar takes its colours and other settings from the same bean once
                            // the images are in place.
                            if (progressBar != null) {
                                progressBar.setConfig(configBean);
                            }

                            shareUrl = configBean.explainUrl;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Stores the config first, because the download callbacks compare urls against configBean, and
     * then requests each of the five images. A null config changes nothing.
     */
    private void applyConfig(LuckyBagConfigBean config) {

        if(isContextInvalid()) {
            return;
        }

        if(config != null) {
            configBean = config;

            if(configManager != null) {
                configManager.downloadImage(config.progressBaseImage,downloadListener);
                configManager.downloadImage(config.leftImage,downloadListener);
                configManager.downloadImage(config.rightImage,downloadListener);
                configManager.downloadImage(config.progressRightIcon,downloadListener);
                configManager.downloadImage(config.bubbleImage,downloadListener);
            }
        }
    }

    /**
     * Returns true when there is no context or the hosting Activity is finishing; a non-Activity
     * context counts as valid.
     */
    private boolean isContextInvalid() {
        if(getContext() == null) {
            return true;
        }
        if(getContext() instanceof Activity) {
            return ((Activity)getContext()).isFinishing();
        }
        return false;
    }

    /**
     * Inflates the layout into this view, caches the child views the other methods use, and sends
     * one config request per constructed view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_gift_lucky_bag, this);

        findViewById(R.id.lucky_bag_explain).setOnClickListener(this);
        countText = (TextView) findViewById(R.id.lucky_bag_text);
        progressBaseView = findViewById(R.id.lucky_bag_progress_base);
        progressBar = (LuckyBagProgressBar) findViewById(R.id.lucky_bag_progress_bar);
        progressRightIconView = (ImageView) findViewById(R.id.lucky_bag_progress_right_icon);
        bubbleImageView = (ImageView) findViewById(R.id.lucky_bag_bubble);
        leftImageView = (ImageView) findViewById(R.id.lucky_bag_left_image);
        rightImageView = (ImageView) findViewById(R.id.lucky_bag_right_image);

        configManager = new LuckyBagConfigManager();
        configManager.requestConfig(configListener);

    }

    /**
     * Shared by hide and onDetachedFromWindow: it drops a pending bubble-hide message, stops
     * polling, hides the view, and stops the pulse and the bar animation.
     */
    private void resetView() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_BUBBLE);
        }
        LuckyBagManager.getInstance().stopPolling();
        this.setVisibility(View.GONE);
        stopAnimations();
        if(progressAnimator != null) {
            progressAnimator.cancel();
        }

    }

    /**
     * Unregisters viewManager from the subject given to bindSubject; without a bound subject it
     * does nothing.
     */
    public void release() {
        if(viewManager != null) {
            viewManager.release();
        }
    }
    public void hide() {
        // Does nothing if the view is not visible, so repeated hide events do not call stopPolling
        // again.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        resetView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lucky_bag_explain) {
            // 防止重复点击
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 500) {
                return;
            }
            lastClickTime = now;
            // Falls back to a built-in explain page when the config has not supplied explainUrl.
            String url = !TextUtils.isEmpty(shareUrl) ? shareUrl : "https://activity.example/web/share/banner/2018/luckygift/index.html";
            if(viewManager != null) {
                viewManager.openUrl(url);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resetView();

        // Cleared so that the next show can display the bubble again.
        bubbleShown = false;
        super.onDetachedFromWindow();
    }
    public void bindSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        // The manager registers itself as an observer, so events start flowing only after this
        // call.
        this.viewManager.bindSubject(subject);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the bubble-hide message is handled; any other code is ignored.
        if (msg.what == MSG_HIDE_BUBBLE) {
            hideBubble();
        }
    }


    private void hideBubble() {
        if (bubbleImageView != null) {
            // INVISIBLE rather than GONE, so the bubble keeps its place in the layout.
            bubbleImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the bubble flag and the bar to 0 before becoming visible, then registers pullListener
     * and starts polling; ratio updates then arrive in setProgress.
     */
    public void show() {
        bubbleShown = false;

        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        this.setVisibility(View.VISIBLE);

        LuckyBagManager.getInstance().addListener(pullListener);
        LuckyBagManager.getInstance().startPolling();
    }

    /**
     * Becomes true on the first positive update below the ratio, so only that update animates from
     * 0 and later updates set the bar directly.
     */
    boolean bubbleShown = false;
    /**
     * 设置进度
     */
    public void setProgress(float pro) {

        float ratio = 95;
        String bubbleImage = null;
        if(configBean != null) {
            ratio = configBean.getSwitchRatio();
            bubbleImage = configBean.bubbleImage;
        }
        // This branch runs once, until bubbleShown is set; an update at or above the ratio always
        // takes the else branch.
        if (pro < ratio && !bubbleShown) {

            if(pro > 0) {
                bubbleImageView.setVisibility(View.VISIBLE);
                bubbleShown = true;
            }
            handler.sendEmptyMessageDelayed(MSG_HIDE_BUBBLE, 5000);

            if(pro > 0) {
                progressAnimator = ValueAnimator.ofFloat(0, pro);
                progressAnimator.setDuration(500);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentPro = (Float) animation.getAnimatedValue();
                        if (progressBar != null) {
                            progressBar.setProgress(currentPro);
                        }
                    }
                });
                progressAnimator.start();
            }
        } else {
            if (progressBar != null) {
                progressBar.setProgress(pro);
            }
        }
        // The pulse runs only while the progress is at or above the switch ratio; each update
        // below it stops the pulse again.
        if(pro >= ratio) {
            hideBubble();
            startAnimations();
        } else {
            stopAnimations();
        }
    }

    /**
     * Forwards every polled ratio to setProgress.
     */
    private LuckyBagManager.OnLuckyBagSyncPullListener pullListener = new LuckyBagManager.OnLuckyBagSyncPullListener() {
        @Override
        public void onRatioUpdated(float pro) {
            setProgress(pro);
        }
    };

    /**
     * The count text fades between 0 and 1 and the thumb scales between 1 and 1.2, each reversing
     * forever. The set's 500 ms duration overrides each child's duration, and it waits 200 ms
     * before starting. This needs progressBar and its thumbView to exist.
     */
    private void initAnimators() {

        alphaAnimator = ObjectAnimator.ofFloat(countText, View.ALPHA, 0f, 1.0f);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        scaleXAnimator = ObjectAnimator.ofFloat(progressBar.thumbView, "scaleX", 1f, 1.2f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);

        scaleYAnimator = ObjectAnimator.ofFloat(progressBar.thumbView, "scaleY", 1f, 1.2f);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);


        animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(200);
        animatorSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

    }

    private void startAnimations() {

        // Builds the animators lazily and checks isRunning, so repeated updates above the ratio do
        // not restart the pulse.
        if(animatorSet == null) {
            initAnimators();
        }

        if (!animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    private void stopAnimations() {
        // Acts only while the set is running. It cancels the set, discards it so the next start
        // rebuilds it, and leaves the count text fully transparent.
        if (animatorSet != null && animatorSet.isRunning()) {

            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }

            if (countText != null) {
                countText.setAlpha(0);
                countText.clearAnimation();
            }
            if (progressBar != null && progressBar.thumbView != null) {
                progressBar.thumbView.clearAnimation();
            }
        }
    }

    /**
     * Time of the last accepted explain click, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;
}
