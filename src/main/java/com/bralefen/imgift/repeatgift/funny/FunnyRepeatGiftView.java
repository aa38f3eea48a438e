/*
 * Plays a repeat-gift effect: a background image that animates in and out, plus up to three Lottie
 * animations loaded from a downloaded folder. Selecting a gift starts a download of its
 * funny-repeat effect and stores the folder. A click, or play, shows bg.png and runs the enter
 * animation, whose end chains into the exit animation. Each exit end sends message 273 to a
 * background HandlerThread, which queues a FunnyEffect and sends 546. Handling 546 polls the queue
 * and, while fewer than three effects are counted, parses a randomly chosen json file and plays it
 * on the main thread. Each Lottie end lowers the count and sends 546 again, so queued effects
 * drain; reset clears messages, views, queue and count.
 */
package com.bralefen.imgift.repeatgift.funny;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.engine.glide.GlideImageLoader;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FunnyRepeatGiftView extends ConstraintLayout implements WeakHandler.IHandler, GiftEventObserver {
    private Animation enterAnimation;
    private Animation exitAnimation;
    private HandlerThread textureThread;
    private WeakHandler handler;
    /**
     * Pending effects, one per finished exit animation. The handler thread adds and polls them and
     * reset clears them, so every access synchronizes on the list itself.
     */
    private LinkedList<FunnyEffect> sinEffects = new LinkedList<>();
    /**
     * Effects started and not yet ended, capped at three in playNext. It is raised on the handler
     * thread and lowered in the Lottie end callback, hence the atomic type.
     */
    private AtomicInteger playCount = new AtomicInteger(0);
    private LottieAnimationView firstLottieView, secondLottieView, thirdLottieView;
    private ImageView bgImage;
    private GiftModel giftModel;
    /**
     * Used as a prefix with no separator added, so it must end with one: for "/d/gift/" the json
     * file is "/d/gift/json/1.json" and the background is "/d/gift/bg.png".
     */
    private String rootFolder;
    private Random random = new Random();

    public FunnyRepeatGiftView(Context context) {
        this(context, null);
    }

    public FunnyRepeatGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunnyRepeatGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fa, this);
        firstLottieView = findViewById(R.id.LC);
        secondLottieView = findViewById(R.id.MC);
        thirdLottieView = findViewById(R.id.NC);
        // Each view gets its own listener holding that view, so an end callback hides exactly the
        // view that finished.
        firstLottieView.addAnimatorListener(new MyAnimatorListener(firstLottieView));
        secondLottieView.addAnimatorListener(new MyAnimatorListener(secondLottieView));
        thirdLottieView.addAnimatorListener(new MyAnimatorListener(thirdLottieView));
        bgImage = findViewById(R.id.gi);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.m);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.n);
        // Started once per construction; handleMessage then runs on this thread's looper, not on
        // the main thread.
        startHandlerThread();
    }

    /**
     * Checks the views in a fixed order and returns the first that is not animating, or null when
     * none is.
     */
    private LottieAnimationView findIdleView() {
        if (null != firstLottieView && !firstLottieView.isAnimating()) {
            return firstLottieView;
        } else if (null != secondLottieView && !secondLottieView.isAnimating()) {
            return secondLottieView;
        } else if (null != thirdLottieView && !thirdLottieView.isAnimating()) {
            return thirdLottieView;
        } else {
            return null;
        }
    }

    private void startHandlerThread() {
        textureThread = new HandlerThread("FunRepeatTexture");
        textureThread.start();
        handler = new WeakHandler(FunnyRepeatGiftView.this, textureThread.getLooper());
    }

    private void playComposition(final String path, LottieComposition composition) {
        // When all three views are animating this is null and the loaded composition is dropped
        // without playing.
        LottieAnimationView lottieAnimationView = findIdleView();
        if (lottieAnimationView != null) {
            // Image assets are read from path + separator + the asset's file name. A failed decode yields a
            // null bitmap.
            lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Nullable
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    try {
                        // The asset's file name is resolved under the json/images folder passed in
                        // by playNext.
                        bitmap = BitmapFactory.decodeFile(path + File.separator + asset.getFileName(), options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            });
            lottieAnimationView.setVisibility(VISIBLE);
            lottieAnimationView.setComposition(composition);
            lottieAnimationView.playAnimation();
        }
    }

    private void postPlayComposition(final String path, LottieComposition composition) {
        // playComposition changes views, so it is posted to the main thread whatever thread the
        // composition listener ran on.
        ThreadUtils.postToMainThread(() -> {
            playComposition(path, composition);
        });
    }

    class MyAnimatorListener implements Animator.AnimatorListener {

        LottieAnimationView animationView;

        public MyAnimatorListener(LottieAnimationView view) {
            animationView = view;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (null != animationView) {
                animationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (null != animationView) {
                animationView.setVisibility(View.GONE);
            }
            // Lowering the count before sending 546 lets playNext see a free slot and start the
            // next queued effect.
            playCount.decrementAndGet();
            handler.sendEmptyMessage(546);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /** The lazy holder's call: it keeps the downloaded folder and plays it as a click does. */
    public void play(String rootFolder) {
        this.rootFolder = rootFolder;
        // Goes through the FUNNY_REPEAT_CLICK branch, so the background is shown if it is hidden
        // and otherwise the exit animation replays.
        onGiftEvent(GiftEvent.create(GiftEvent.TYPE.FUNNY_REPEAT_CLICK, "play"));
    }

    /** The lazy holder's name for reset. */
    public void stop() {
        reset();
    }

    private void reset() {
        // Dropping pending 273 and 546 messages keeps an effect from being queued or started after
        // the reset.
        handler.removeMessages(273);
        handler.removeMessages(546);
        bgImage.clearAnimation();
        // GONE marks the idle state that the click handler tests, so the next click starts over
        // with the enter animation.
        bgImage.setVisibility(GONE);
        if (null != firstLottieView) {
            firstLottieView.cancelAnimation();
            firstLottieView.setVisibility(GONE);
        }
        if (null != secondLottieView) {
            secondLottieView.cancelAnimation();
            secondLottieView.setVisibility(GONE);
        }
        if (null != thirdLottieView) {
            thirdLottieView.cancelAnimation();
            thirdLottieView.setVisibility(GONE);
        }
        synchronized (sinEffects) {
            sinEffects.clear();
        }
        // Set to zero after the views are cancelled, so all three slots count as free again.
        playCount.set(0);
    }

    private void playEnterAnimation(View view) {
        if (null == view)
            return;
        // The listener is replaced on every call because the one Animation object is shared; its
        // end starts the exit animation on the same view.
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playExitAnimation(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnimation);
    }

    private void playExitAnimation(View view) {
        if (null == view)
            return;
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each finished exit queues exactly one effect via the handler thread.
                handler.sendEmptyMessage(273);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnimation);
    }

    private void playNext() {
        // Runs on the handler thread, from message 546.
        if (!FileUtilsLite.isDirExists(rootFolder)) {
            LogManager.getInstance().log("FunnyRepeatGiftView", "rootFolder:" + rootFolder + " is not exist");
            return;
        }
        // Up to three effects run at once. When three are counted, the queued effect stays for a
        // later call.
        if (playCount.get() < 3) {
            FunnyEffect sinEffect;
            synchronized (sinEffects) {
                // poll returns null on an empty queue, in which case nothing starts and the count
                // is unchanged.
                sinEffect = sinEffects.poll();
            }
            if (null != sinEffect) {
                // Counted before the composition loads, so a slot is held while the file is still
                // being parsed.
                playCount.incrementAndGet();
                String jsonPath = rootFolder + "json" + File.separator;
                // nextInt(2) yields 0 or 1, so the file is 1.json or 2.json.
                int i = random.nextInt(2) + 1;
                String pngPath = jsonPath + i + ".json";
                String imagePath = jsonPath + "images";
                // The MD5 of the json path serves as Lottie's cache key, so each of the two files
                // keys its own parsed composition.
                LottieCompositionFactory.fromJsonInputStream(openFileStream(pngPath), MD5Util.md5(pngPath)).addListener(composition -> {
                    postPlayComposition(imagePath, composition);
                });
            }
        }
    }

    @Override
    public void onGiftEvent(GiftEvent data) {
        switch (data.type) {
            case SELECTED_GIFT:
                Object object = data.data;
                if (object != null) {
                    if (object instanceof GiftModel) {
                        // A new gift clears any effect still running for the previous one before
                        // its own download starts.
                        reset();
                        giftModel = (GiftModel) object;
                        if (giftModel != null) {
                            GiftPropertyModel propertyModel = giftModel.property;
                            if (propertyModel != null) {
                                GiftEffectModel funnyRepeatSendEffect = propertyModel.funny_repeat_send_effect;
                                if (null != funnyRepeatSendEffect) {
                                    GiftVideoManager.getInstance().downloadPng(funnyRepeatSendEffect, new GiftVideoManager.OnDownloadPngListener() {
                                        @Override
                                        public void onDownloadSuccess(GiftEffectModel model, String rootFolder) {
                                            // rootFolder is replaced only on success; a failed
                                            // download just logs, and the field keeps whatever
                                            // value it had.
                                            FunnyRepeatGiftView.this.rootFolder = rootFolder;
                                            LogManager.getInstance().log("FunnyRepeatGiftView", "funnyRepeatSendEffect down success  rootFolder: " + FunnyRepeatGiftView.this.rootFolder);
                                        }

                                        @Override
                                        public void onDownloadFail(GiftEffectModel model) {
                                            LogManager.getInstance().log("FunnyRepeatGiftView", "funnyRepeatSendEffect down fail : " + model);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                break;
            case UNSELECT_GIFT:
                giftModel = null;
                reset();
                break;
            case NO_ENOUGH_HUAJIAODOU_BALANCE:
                reset();
                break;
            case FUNNY_REPEAT_CLICK:
                // The background stays VISIBLE after its exit animation, so only the first click
                // after a reset takes this branch; later clicks each replay the exit and queue
                // another effect.
                if (bgImage.getVisibility() == GONE) {
                    // Without the downloaded folder the click is ignored apart from the log line.
                    if (rootFolder == null || !FileUtilsLite.isDirExists(rootFolder)) {
                        LogManager.getInstance().log("FunnyRepeatGiftView", "FUNNY_REPEAT_CLICK rootFolder is not exist: " + rootFolder);
                        return;
                    }
                    bgImage.setVisibility(View.VISIBLE);
                    String imagePath = rootFolder + "bg.png";
                    // The local path is turned into a file URI before it is handed to the image
                    // loader.
                    GlideImageLoader.Companion.getInstance().loadImage(FrescoImageLoader.toFileUri(imagePath), bgImage);
                    playEnterAnimation(bgImage);
                } else {
                    playExitAnimation(bgImage);
                }
                break;
            case FUNNY_REPEAT_OVER:
                reset();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages 273 and 546 come from the exit animation end, the Lottie end callback and
        // message 273 itself.
        switch (msg.what) {
            case 546:
                playNext();
                break;
            case 273:
                FunnyEffect obtain = FunnyEffect.obtain();
                synchronized (sinEffects) {
                    sinEffects.add(obtain);
                }
                // A zero delay still defers playNext until after this message, on the same thread.
                handler.sendEmptyMessageDelayed(546, 0);
                break;

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Once the looper quits, the handler thread ends and messages sent to the handler are
            // no longer delivered.
            textureThread.getLooper().quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开文件流
     */
    public InputStream openFileStream(String path) {
        // Returns null when the file does not exist or cannot be opened.
        InputStream is = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return is;
    }
}
