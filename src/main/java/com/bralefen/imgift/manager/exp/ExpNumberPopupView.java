/*
 * Draws floating "+Exp N" labels on a transparent TextureView. showExpNumber computes the amount
 * from a gift and its send data and builds an ExpNumberBean, whose animator starts at once and
 * carries it up from below the view. postBean queues the bean on the main-thread handler; 100 ms
 * later it joins the shared beans list and startDrawThread makes sure a DrawThread is running.
 * That thread repaints every unfinished bean about every 10 ms and exits once all have ended. The
 * surface callbacks, pause and release stop the thread or cancel the animations, and a
 * GiftExpNumberPopupManager decides from gift events when labels may be shown.
 */
package com.bralefen.imgift.manager.exp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.DisplayUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ExpNumberPopupView extends TextureView implements TextureView.SurfaceTextureListener, WeakHandler.IHandler {
    /**
     * The main thread adds to this list, and the draw thread iterates and prunes it. Copy-on-write
     * lets the draw loop walk a snapshot without locking while beans are added.
     */
    private final CopyOnWriteArrayList<ExpNumberBean> beans;
    /**
     * A Thread object cannot be started twice, so startDrawThread and onSurfaceTextureAvailable
     * build a new DrawThread whenever drawing must resume after one has stopped.
     */
    class DrawThread extends Thread {
        /**
         * Cleared by this loop, by onSurfaceTextureDestroyed or by release; it is checked once per
         * frame, so the thread exits after finishing its current frame.
         */
        AtomicBoolean running = new AtomicBoolean(true);

        DrawThread() {
            super("exp number draw thread");
        }

        @Override
        public void run() {
            super.run();
            while (running.get()) {
                Canvas canvas = null;
                try {
                    // If lockCanvas yields null, the drawColor call throws, the catch below logs
                    // it, and the loop tries again after its sleep.
                    canvas = lockCanvas();
                    // Clears the whole buffer so the previous frame's text does not stay under the
                    // new positions.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // An empty list leaves this true, so the loop stops on its first frame when
                    // nothing is queued.
                    boolean beansAllEnd = true;
                    for (ExpNumberBean bean : beans) {
                        boolean isEnd = ExpNumberBean.isBeanEnded(bean);
                        if (!isEnd) {
                            bean.draw(canvas);
                        }
                        beansAllEnd = beansAllEnd && isEnd;
                    }
                    // stop drawing once every bean has finished its animation
                    if (beansAllEnd) {
                        running.set(false);
                        // Dropping the reference lets startDrawThread create a fresh thread for
                        // the next bean; one added meanwhile stays and starts it.
                        drawThread = null;
                        // A bean added after the loop above is kept here because its isEnd is
                        // still false.
                        beans.removeIf(ExpNumberBean::isBeanEnded);
                        if (!beans.isEmpty()) {
                            handler.post(ExpNumberPopupView.this::startDrawThread);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // The frame is posted even after an exception, so a locked canvas is
                        // always released.
                        unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main handler after postBean's delay, so adding to the list and starting a thread
     * both happen on the main thread.
     */
    public class ZanXinRunnable implements Runnable {
        private ExpNumberBean bean;

        ZanXinRunnable(ExpNumberBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            beans.add(bean);
            startDrawThread();
        }
    }

    /**
     * The bean's animators write point, alpha and textSize, and the draw thread reads them through
     * draw on each frame. isEnd turns true when the animation set ends or is cancelled, which is
     * how the draw loop knows to skip the bean and drop it.
     */
    public static class ExpNumberBean {
        private View view;
        //运动轨迹 属性动画
        private AnimatorSet moveAnimSet;
        Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Point startPoint, endPoint;
        public Point point = new Point();
        public int alpha = 0;
        public int textSize;
        private static final int DEFAULT_TEXT_SIZE = DisplayUtils.dp2px(16.0F);
        AtomicBoolean isEnd = new AtomicBoolean(false);
        String text = "";

        /**
         * Starts the label 50 to 150 px below the view's bottom and scales the rise time by that
         * distance. For example, a 500 px view with a 100 px offset gives startY 600 and durationY
         * 400 * 600 / 500 = 480 ms. The height must be above zero, which showExpNumber checks
         * before it builds a bean.
         */
        ExpNumberBean(ExpNumberPopupView view) {
            this.view = view;
            int endY = 0;
            int startY = view.getHeight() + (int) (Math.random() * 100 + 50);
            int durationY = 400 * startY / view.getHeight();
            Point endPoint = new Point(view.getWidth() / 2, endY);
            Point startPoint = new Point(view.getWidth() / 2, startY);
            init(startPoint, endPoint, durationY);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(final Point startPoint, final Point endPoint, int durationY) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.textSize = DEFAULT_TEXT_SIZE;
            point.x = startPoint.x;
            point.y = startPoint.y;

            moveAnimSet = new AnimatorSet();
            ValueAnimator yAnim = ValueAnimator.ofInt(startPoint.y, view.getMeasuredHeight() / 2);
            yAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    point.y = (int) animation.getAnimatedValue();
                    float fraction = animation.getAnimatedFraction();
                    // At fraction 0.5, alpha is 127 and the text is half the default size.
                    alpha = (int) (fraction * 255.0f);
                    textSize = (int) (DEFAULT_TEXT_SIZE * animation.getAnimatedFraction());
                }
            });
            yAnim.setDuration(durationY);
            yAnim.setInterpolator(new AccelerateInterpolator());

            ValueAnimator v = ValueAnimator.ofInt(view.getMeasuredHeight() / 2, endPoint.y);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    point.y = (int) animation.getAnimatedValue();
                    float fraction = 1 - animation.getAnimatedFraction();
                    alpha = (int) (fraction * 255.0f);
                    textSize = (int) (DEFAULT_TEXT_SIZE * (1 - animation.getAnimatedFraction()));
                }
            });
            v.setInterpolator(new DecelerateInterpolator());
            v.setStartDelay(200);
            v.setDuration(400);

            moveAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // onAnimationEnd also fires when the set is cancelled, so stop() marks the
                    // bean ended as well. Zero alpha and the final position keep a late frame from
                    // drawing the bean visibly.
                    isEnd.set(true);
                    alpha = 0;
                    point.y = endPoint.y;
                }
            });
            moveAnimSet.playSequentially(yAnim, v);
            moveAnimSet.start();
        }

        static boolean isBeanEnded(ExpNumberBean bean) {
            return bean.isEnd();
        }

        private boolean isEnd() {
            return isEnd.get();
        }

        static void stopBean(ExpNumberBean bean) {
            bean.stop();
        }

        private void stop() {
            if (moveAnimSet != null) {
                moveAnimSet.cancel();
            }
        }

        public void draw(Canvas canvas) {
            textPaint.setColor(Color.parseColor("#FFDB44"));
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaint.setAlpha(alpha);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, point.x, point.y, textPaint);
        }
    }

    private GiftEventSubject eventSubject;
    private GiftExpNumberPopupManager popupManager;
    /**
     * A null value means no thread is held. That is the signal for startDrawThread and
     * onSurfaceTextureAvailable to build a new one. The field is reassigned from both the main
     * thread and the draw thread.
     */
    private AtomicReference<DrawThread> drawThread;
    private WeakHandler handler;

    public ExpNumberPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpNumberPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        beans = new CopyOnWriteArrayList<>();
        popupManager = new GiftExpNumberPopupManager(this);
        handler = new WeakHandler(this, Looper.getMainLooper());
        setOpaque(false);
        setSurfaceTextureListener(this);
        drawThread = new AtomicReference<>(new DrawThread());
    }

    /**
     * Only runnables are posted to the handler, so there are no messages to process.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * When the view or an ancestor is not shown, the bean is dropped. Its animator keeps running,
     * but the bean never enters the list and is never drawn.
     */
    public void postBean(ExpNumberBean bean) {
        if (!isShown()) {
            return;
        }
        handler.postDelayed(new ZanXinRunnable(bean), 100);
    }

    public void release() {
        // Cancel first: cancelBeans does nothing once drawThread has been cleared below.
        cancelBeans();
        if (drawThread != null && drawThread.get() != null) {
            drawThread.get().running.set(false);
            drawThread = null;
        }
        if (popupManager != null) {
            popupManager.unregister();
        }
    }

    public void bindEventSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        popupManager.register(subject);
    }

    /**
     * The amount is descexp × keepRepeat number × quanmaiSize (at least 1), then × the
     * customRepeat number if that is non-zero. Example: descexp "10", keepRepeat 3, quanmaiSize 2
     * and customRepeat 5 give 60, then 300, shown as "+Exp 300".
     */
    public void showExpNumber(GiftModel gift, JSONObject relative) {
        JSONObject customRepeat = relative.optJSONObject("customRepeat");
        JSONObject keepRepeat = relative.optJSONObject("keepRepeat");
        // Without keepRepeat the multiplier is 1. A keepRepeat object with no number field yields
        // 0, which makes the total 0.
        int repeatNum = keepRepeat != null ? keepRepeat.optInt("number") : 1;
        String descexp = gift.property.descexp;
        // A funny-repeat gift sent more than once uses its own positive per-gift value instead of
        // descexp.
        if (gift.isFunnyRepeatGift() && relative.optInt("repeatNum") > 1 && gift.property.funny_repeat_descexp > 0L) {
            descexp = String.valueOf(gift.property.funny_repeat_descexp);
        }
        // The height check also keeps ExpNumberBean's duration calculation from dividing by zero.
        if (TextUtils.isEmpty(descexp) || getHeight() <= 0) {
            return;
        }
        int count = gift.quanmaiSize >= 1 ? gift.quanmaiSize : 1;
        // descexp must parse as a decimal int; otherwise parseInt throws NumberFormatException to
        // the caller.
        int exp = Integer.parseInt(descexp) * repeatNum * count;
        if (customRepeat != null) {
            long customRepeatCount = customRepeat.optLong("number");
            if (customRepeatCount != 0) {
                exp *= customRepeatCount;
            }
        }
        final ExpNumberBean bean = new ExpNumberBean(this);
        bean.text = "+Exp " + exp;
        postBean(bean);
    }

    public void pause() {
        // Only cancels the animations; once the posted stops run, the draw thread sees every bean
        // ended and stops by itself.
        cancelBeans();
    }

    /**
     * Does nothing while a thread is held, so repeated calls never add a second thread.
     */
    public void startDrawThread() {
        if (drawThread == null) {
            drawThread = new AtomicReference<>(new DrawThread());
            drawThread.get().start();
        }
    }

    public void cancelBeans() {
        // Skips all cancelling when no draw thread is held. Each stop is posted to the main
        // handler rather than run on the calling thread.
        if (drawThread != null && drawThread.get() != null) {
            for (final ExpNumberBean item : beans) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null) {
                            ExpNumberBean.stopBean(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ZanXinRunnables and posted stops, so nothing is added or cancelled after
        // detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first time, the thread built in the constructor is used; after a destroy has cleared
        // the reference, a new one is built here.
        if (drawThread == null) {
            drawThread = new AtomicReference<>(new DrawThread());
        }
        // isAlive keeps this from starting a thread that startDrawThread has already started.
        if (drawThread.get() != null && !drawThread.get().isAlive()) {
            drawThread.get().start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The draw thread stops after its current frame, and clearing the reference lets the next
        // surface get a new thread.
        if (drawThread != null && drawThread.get() != null) {
            drawThread.get().running.set(false);
            drawThread = null;
        }
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
