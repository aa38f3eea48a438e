/*
 * Transparent TextureView that floats "+Exp N" labels up the view for a gift. showExpNumber
 * computes the number and wraps it in an ExpNumberBean, whose constructor immediately starts a
 * two-phase animator that updates its position, alpha and text size. addBean puts the bean into a
 * copy-on-write list after a 100 ms delay and makes sure a draw thread exists. DrawThread
 * repeatedly clears the texture, draws every unfinished bean and drops finished ones. Once no bean
 * is active it stops itself and clears drawThreadRef. The surface callbacks start the thread when
 * the texture becomes available and stop it when the texture is destroyed.
 */
package com.bralefen.detail;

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
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ExpNumberPopupView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ExpNumberPopupView";
    /**
     * Copy-on-write so the draw thread can iterate while the main thread adds beans without a
     * ConcurrentModificationException; each add copies the array.
     */
    private final CopyOnWriteArrayList<ExpNumberBean> beans = new CopyOnWriteArrayList<>();
    /**
     * A null reference means no thread exists, and only then does startDrawThread create and start
     * one. A non-null reference whose thread is still NEW is started by onSurfaceTextureAvailable.
     */
    private AtomicReference<DrawThread> drawThreadRef;

    public ExpNumberPopupView(Context context) {
        this(context, null);
    }

    public ExpNumberPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpNumberPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOpaque(false);
        setSurfaceTextureListener(this);
        // The first thread is created but not started; it starts in onSurfaceTextureAvailable,
        // once there is a surface to lock.
        drawThreadRef = new AtomicReference<>(new DrawThread());
    }

    public void addBean(final ExpNumberBean bean) {
        // View.postDelayed runs the add and startDrawThread on the main thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                beans.add(bean);
                LivingLog.log(TAG, " exp number list size: " + beans.size());
                startDrawThread();
            }
        }, 100);
    }

    public void showExpNumber(GiftModel giftBean, JSONObject data) {
        JSONObject customRepeat = data.optJSONObject("customRepeat");
        String descExp = giftBean.property.descexp;
        // Skips when there is no exp text or the view has no height yet. The height check also
        // keeps the bean's duration division away from zero.
        if (TextUtils.isEmpty(descExp) || getHeight() <= 0) {
            return;
        }
        // A quanmaiSize below 1 counts as 1, and parseInt throws on non-numeric text. For example,
        // descexp "10", quanmaiSize 0 and a customRepeat number of 3 give 10, then 30, shown as
        // "+Exp 30". A customRepeat number of 0 leaves the value unchanged.
        int quanmaiSize = giftBean.quanmaiSize >= 1 ? giftBean.quanmaiSize : 1;
        int expNumber = Integer.parseInt(descExp) * quanmaiSize;
        if (customRepeat != null) {
            long customsum = customRepeat.optLong("number");
            if (customsum != 0) expNumber = (int) (expNumber * customsum);
        }
        // Constructing the bean starts its animation at once, so it is already moving about 100 ms
        // before addBean makes it visible to the draw thread.
        ExpNumberBean expNumberBean = new ExpNumberBean(this);
        expNumberBean.text = "+Exp " + expNumber;
        addBean(expNumberBean);
    }

    /**
     * Cancelling ends each bean's animator, and the end listener then marks the bean finished, so
     * the draw loop sees every bean finished and exits.
     */
    public void release() {
        cancelAnimations();
        drawThreadRef = null;
    }

    /**
     * Cancels rather than pauses: each bean's animation ends and the bean is treated as finished.
     */
    public void pauseAnimations() {
        cancelAnimations();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A destroyed surface left the reference null, so a fresh thread is made here. Only a
        // thread still in NEW state is started, since a Thread can be started only once.
        if (drawThreadRef == null) {
            drawThreadRef = new AtomicReference<>(new DrawThread());
        }
        DrawThread thread = drawThreadRef.get();
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Clears the loop flag so the thread exits after its current pass; the thread is not
        // joined, so it may still be finishing a frame.
        if (drawThreadRef != null && drawThreadRef.get() != null) {
            drawThreadRef.get().running.set(false);
            drawThreadRef = null;
        }
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void cancelAnimations() {
        // Acts only while a thread reference exists. Each cancel is posted to the main looper, so
        // it takes effect after this method returns.
        if (drawThreadRef != null && drawThreadRef.get() != null) {
            for (ExpNumberBean bean : beans) {
                bean.cancelAnimation();
            }
        }
    }

    /**
     * Acts only when drawThreadRef is null; an existing reference, started or not, is left alone.
     */
    public void startDrawThread() {
        //再次展示的时候需要重新开启
        if (drawThreadRef == null) {
            drawThreadRef = new AtomicReference<>(new DrawThread());
            drawThreadRef.get().start();
        }
    }

    /**
     * Each pass locks the canvas, clears it to transparent, draws, posts it, then sleeps 10 ms,
     * which caps the loop at about 100 frames per second.
     */
    class DrawThread extends Thread {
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
                    // lockCanvas returns null when the surface texture is unavailable. The
                    // exception that follows is caught below, and the loop tries again after the
                    // sleep.
                    canvas = lockCanvas();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // allFinished stays true for an empty list, so a thread started with no beans
                    // stops on its first pass.
                    boolean allFinished = true;
                    // Finished beans are removed in one removeAll call, so the list is copied at
                    // most once per frame.
                    ArrayList<ExpNumberBean> removeList = new ArrayList<>();
                    for (ExpNumberBean bean : beans) {
                        if (bean.isFinished()) {
                            removeList.add(bean);
                        } else {
                            allFinished = false;
                            bean.draw(canvas);
                        }
                    }
                    beans.removeAll(removeList);
                    // After the loop stops, the reference is nulled, so the next addBean starts a
                    // new thread; a bean added meanwhile starts one too.
                    if (allFinished) {
                        running.set(false);
                        drawThreadRef = null;
                        if (!beans.isEmpty()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    startDrawThread();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The canvas is posted in finally, even when drawing threw, so every locked
                    // canvas is released.
                    if (canvas != null) {
                        unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // The sleep sits outside the try, so the pause still happens after an
                    // exception. An interrupt is only printed, and the loop continues while
                    // running is true.
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One floating label. Animator callbacks write position, alpha and textSize while the draw
     * thread reads them each frame. Only finished is atomic; the other fields are plain.
     */
    public static class ExpNumberBean {
        /**
         * Full text size, fixed once at class load; both phases scale it by the animation
         * fraction.
         */
        private static final int TEXT_SIZE = DisplayUtils.dp2px(16.0F);
        private AnimatorSet animatorSet;
        Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public int textSize;
        public Point position = new Point();
        public int alpha = 0;
        Point startPoint;
        Point endPoint;
        AtomicBoolean finished = new AtomicBoolean(false);
        String text = "";
        private View view;

        ExpNumberBean(ExpNumberPopupView view) {
            this.view = view;
            // The start point lies 50 to 149 px below the bottom edge, horizontally centred. The
            // duration grows with distance: height 400 and jump 100 give startY 500 and 500 * 400
            // / 400 = 500 ms for phase one.
            int jump = (int) (Math.random() * 100 + 50);
            int startY = view.getHeight() + jump;
            int duration = startY * 400 / view.getHeight();
            startAnimation(new Point(view.getWidth() / 2, startY), new Point(view.getWidth() / 2, 0), duration);
        }

        @TargetApi(11)
        private void startAnimation(final Point start, final Point end, int duration) {
            startPoint = start;
            endPoint = end;
            textSize = TEXT_SIZE;

            position.x = start.x;
            position.y = start.y;
            animatorSet = new AnimatorSet();
            // Phase one rises from below the view to its vertical middle while alpha and size grow
            // from 0 to full.
            ValueAnimator animator1 = ValueAnimator.ofInt(start.y, view.getMeasuredHeight() / 2);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position.y = (int) animation.getAnimatedValue();
                    alpha = (int) (animation.getAnimatedFraction() * 255);
                    textSize = (int) (TEXT_SIZE * animation.getAnimatedFraction());
                }
            });
            animator1.setDuration(duration);
            animator1.setInterpolator(new AccelerateInterpolator());

            // Phase two starts 200 ms after phase one ends and runs 400 ms from the middle to the
            // top edge, fading and shrinking to 0.
            ValueAnimator animator2 = ValueAnimator.ofInt(view.getMeasuredHeight() / 2, end.y);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position.y = (int) animation.getAnimatedValue();
                    alpha = (int) (255 * (1 - animation.getAnimatedFraction()));
                    textSize = (int) (TEXT_SIZE * (1 - animation.getAnimatedFraction()));
                }
            });
            animator2.setInterpolator(new DecelerateInterpolator());
            animator2.setStartDelay(200);
            animator2.setDuration(400);

            // The set's end listener fires on normal completion and also after cancel. Either way
            // the bean is marked finished and left invisible at the top, and the draw thread
            // removes it.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finished.set(true);
                    alpha = 0;
                    position.y = end.y;
                }
            });

            animatorSet.playSequentially(animator1, animator2);
            animatorSet.start();
        }

        private boolean isFinished() {
            return finished.get();
        }

        /**
         * The paint is set up again on every frame because alpha and size change each frame. The
         * text is centred on position.x with its baseline at position.y.
         */
        public void draw(Canvas canvas) {
            paint.setColor(Color.parseColor("#FFDB44"));
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAlpha(alpha);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            canvas.drawText(text, position.x, position.y, paint);
        }

        private void cancelAnimation() {
            // Posted to the main looper so the cancel runs on the main thread wherever it is
            // called from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                }
            });
        }
    }
}
