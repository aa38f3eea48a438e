/*
 * Draws bitmaps on a transparent surface above the window; each one rises from near the bottom,
 * sways sideways, grows to full size and disappears near the top. addPraise adds a PathObj to a
 * synchronized list and makes sure a drawing loop is running on a shared static thread pool. The
 * loop calls drawFrame about every 10 ms while running is true. drawObjects moves each object one
 * step, removes objects that have finished, and clears running once the list is empty.
 * surfaceReady, set by the surface callbacks and visibility changes, decides whether frames are
 * drawn, while praiseShow, fullScreen and a size and time limit decide whether new objects are
 * accepted.
 */
package com.bralefen.bar.widget.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BarSurface extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private static final String TAG = "BarSurface";
    /**
     * Written by the UI thread through addPraise and read and pruned by the drawing thread.
     */
    private List<PathObj> pathObjects;
    private Random random;
    /**
     * Used by addPraise to accept at most one new object per 10 ms.
     */
    private long lastAddTime = 0;
    private boolean surfaceReady = false;
    private int bottomMargin = 0;
    private int startX = 0;
    private int topLimit = 0;
    private int spacing = 0;
    public int screenWidth;
    public int offsetY;
    /**
     * Handle of the current drawing task; it prevents a second loop from starting and lets
     * onDetachedFromWindow cancel the loop.
     */
    private Future runFuture;
    public boolean praiseShow = true;
    /**
     * Static, so all instances share these five threads.
     */
    public static ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_HIDDEN = 0;
    private boolean fullScreen = false;

    /**
     * Clears the whole canvas to transparent before drawing, so earlier frames leave no trace.
     * Exceptions are swallowed so one bad frame does not stop the loop, and the canvas is posted
     * only if the lock returned one.
     */
    public void drawFrame() {
        if (!surfaceReady)
            return;
        SurfaceHolder sfh = this.getHolder();
        // Holding the view's lock keeps this frame from overlapping surfaceDestroyed, which clears
        // the list under the same lock.
        synchronized (this) {
            if (sfh == null)
                return;
            Canvas canvas = null;
            try {
                canvas = sfh.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT,
                            PorterDuff.Mode.CLEAR);
                    drawObjects(canvas);
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (sfh != null && canvas != null)
                        sfh.unlockCanvasAndPost(canvas);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * An empty list clears running, so the loop ends after this frame until addPraise or
     * ensureThread sets it again. An object is removed when its alpha reaches 0, when nextDstRect
     * returns null, or when drawing it throws; i-- keeps the index on the element that moved into
     * the freed slot.
     */
    public void drawObjects(Canvas canvas) {
        synchronized (pathObjects) {
            if (pathObjects.size() <= 0) {
                running = false;
            }
        }
        for (int i = 0; i < pathObjects.size(); i++) {
            try {
                PathObj obj = pathObjects.get(i);
                if (obj.getAlpha() <= 0) {
                    pathObjects.remove(i);
                    i--;
                    continue;
                }
                Rect src = obj.getSrcRect();
                Rect dst;
                dst = obj.nextDstRect();
                if(dst == null){
                    pathObjects.remove(i);
                    i--;
                    continue;
                }
                canvas.drawBitmap(obj.getBitmap(), src, dst,
                        obj.getPaint());
            } catch (Exception e) {
                pathObjects.remove(i);
                i--;
                continue;
            }

        }
    }

    public void setPraiseShow(boolean praiseShow) {
        this.praiseShow = praiseShow;
    }

    /**
     * Does nothing for a null bitmap, while hidden, in full-screen mode, once the list holds more
     * than 20 objects, or within 10 ms of the previous add.
     */
    public void addPraise(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (!praiseShow) {
            return;
        }
        if(fullScreen) {
            return;
        }
        if (pathObjects.size() > 20) {
            return;
        }
        int dx = 10;
        if (System.currentTimeMillis() - lastAddTime >= dx) {
            lastAddTime = System.currentTimeMillis();
            // Vertical start is bottomMargin above the bottom edge of the view.
            PathObj obj = new PathObj(startX, getHeight() - bottomMargin,
                    bitmap);
            // Adding the object and starting the loop under the list lock keeps an empty-list
            // check in drawObjects from running between the two steps.
            synchronized (pathObjects) {
                pathObjects.add(obj);
                ensureThread();
            }
        } else {
            return;
        }
    }

    public BarSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BarSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarSurface(Context context) {
        super(context);
        init();
    }

    /**
     * Sizes are given in dp and converted to pixels; the transparent format and setZOrderOnTop let
     * the animation show over the content below. The loop started here returns at once on each
     * pass while the surface is not ready.
     */
    private void init() {
        pathObjects = Collections.synchronizedList(new ArrayList<PathObj>());
        random = new Random();
        this.getHolder().addCallback(this);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        startX = DisplayUtils.dip2px(400);
        topLimit = DisplayUtils.dip2px(0);
        spacing = DisplayUtils.dip2px(16);
        screenWidth = DisplayUtils.getScreenWidth();
        bottomMargin = DisplayUtils.dip2px(115);
        this.setFocusable(true);
        setZOrderOnTop(true);
        ensureThread();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }


    /**
     * Frames are skipped while the view is not visible, but objects keep their state.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            surfaceReady = false;
        } else {
            surfaceReady = true;
        }
    }

    /**
     * Stops the loop and drops every object under the same lock that drawFrame uses.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            running = false;

            surfaceReady = false;
            pathObjects.clear();
        }

    }

    private boolean running;

    private void ensureThread() {
        // Submits a new loop only when the previous task has ended; a loop that is still running
        // just keeps going. submitTask returns null after shutdown, and the next call tries again.
        try {
            running = true;
            if (runFuture == null || runFuture.isCancelled() || runFuture.isDone()) {
                runFuture = submitTask(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and then makes sure a loop is running; the next frame drawn sees the empty
     * list and ends that loop.
     */
    public void resetObjects() {
        if (pathObjects != null) {
            pathObjects.clear();
        }
        ensureThread();
    }

    /**
     * Returns null once the shared pool is shut down, and no task is run in that case.
     */
    public static Future submitTask(Runnable runnable) {
        if (EXECUTOR.isShutdown()) {
            return null;
        }
        Future f = EXECUTOR.submit(runnable);
        return f;
    }

    /**
     * A view that is not visible also stops accepting new objects.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setPraiseShow(true);
        } else {
            setPraiseShow(false);
        }
    }

    public void clearObjects() {
        pathObjects.clear();
    }

    /**
     * The loop exits after its current pass.
     */
    public void stopAll() {
        pathObjects.clear();
        running = false;
    }

    public void reset() {
        stopAll();
    }

    /**
     * Besides blocking new objects, it rereads the screen width from the current display metrics;
     * only objects created after this use the new width.
     */
    public void setFullScreen(boolean bfull) {
        fullScreen = bfull;
        screenWidth = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * cancel(true) interrupts the loop thread; run catches the interrupt, and because running is
     * already false the loop then ends.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        try {
            if (runFuture != null) {
                runFuture.cancel(true);
                runFuture = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Motion, size and alpha state for one bitmap, drawn at up to twice the bitmap's width and
     * height.
     */
    public class PathObj {
        private Bitmap bitmap;
        private int bitmapWidth;
        private int fullHeight;
        private float accel = 1.5f;
        private float posY, posX;
        private float riseSpeed;
        private float swaySpeed;
        private int frameCount;
        private int shakeCounter;
        private int shakeInterval;
        private int maxSpeed = 50;
        private int centerX = 0;
        private int originY = 0;
        private int rightLimit;
        private int leftLimit;
        private int limitTop;

        private int fadeFrames = 16;
        private int alpha = 255;
        private int fadeStep = 0;
        private Rect srcRect;
        private Rect dstRect;
        private Paint paint;

        /**
         * The starting sideways speed is 30 - nextInt(60), so from -29 to 30 px per frame;
         * shakeInterval is 30 to 59 frames, and riseSpeed starts between 10 and 11. Every originY
         * branch sets maxSpeed 50 and fadeStep 0, the same as the field defaults.
         */
        public PathObj(int sx, int sy, Bitmap bitmap) {
            this.bitmap = bitmap;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            fullHeight = h * 2;
            bitmapWidth = w;
            centerX = screenWidth / 2;
            originY = sy;
            limitTop = topLimit;
            leftLimit = bitmapWidth;
            rightLimit = screenWidth - bitmapWidth;
            swaySpeed = (30 - random.nextInt(60));
            shakeInterval = (30 + random.nextInt(30));
            posY = sy;
            posX = centerX;
            srcRect = new Rect(0, 0, bitmapWidth, h);
            dstRect = new Rect(0, 0, bitmapWidth, fullHeight / 2);
            paint = new Paint();
            paint.setAntiAlias(true);
            riseSpeed = random.nextFloat() + 10;
            if (originY <= 600) {
                if (originY > 500) {
                    maxSpeed = 50;
                    fadeStep = 0;
                } else if (originY > 350) {
                    maxSpeed = 50;
                    fadeStep = 0;
                } else if (originY > 300) {
                    maxSpeed = 50;
                    fadeStep = 0;
                } else {
                    maxSpeed = 50;
                    fadeStep = 0;
                }
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Paint getPaint() {
            return paint;
        }

        public Rect getSrcRect() {
            return srcRect;
        }

        // Advances one frame; returns null once the top limit is reached
        public Rect nextDstRect() {
            // The rise speed grows by 1.5 per frame until it reaches maxSpeed; a start of 10.5
            // gives 12, 13.5 and so on.
            posY -= riseSpeed;
            if (riseSpeed < maxSpeed) {
                riseSpeed += accel;
            }
            if (posY < limitTop) {
                posY = limitTop;
                return null;
            }
            posX += swaySpeed;
            // Outside the side limits the sway direction flips. Inside them, once shakeCounter
            // passes shakeInterval the sway is replaced by a small value between -1 and 1.
            if (posX > rightLimit || posX < leftLimit) {
                swaySpeed = -swaySpeed;
            } else {
                if (shakeCounter > shakeInterval) {
                    swaySpeed = 1 - random.nextFloat() * 2;
                    shakeCounter = 0;
                }
            }
            shakeCounter++;
            // Over the first 16 frames the drawn box grows with f = frame/16, keeping its bottom
            // at posY; at frame 8 it is one bitmap wide and one bitmap high, and from frame 16 on
            // it is twice both.
            if (frameCount < fadeFrames) {
                float f = (float) frameCount / fadeFrames;
                dstRect.left = (int) (posX - bitmapWidth * f);
                dstRect.right = (int) (posX + bitmapWidth * f);
                dstRect.top = (int) (posY - fullHeight * f);
                dstRect.bottom = (int) (posY);
            } else {
                dstRect.left = (int) (posX - bitmapWidth);
                dstRect.right = (int) (posX + bitmapWidth);
                dstRect.top = (int) (posY - fullHeight);
                dstRect.bottom = (int) (posY);
            }

            frameCount++;
            updateAlpha();
            return dstRect;
        }

        /**
         * Above the fullHeight line alpha drops by fadeStep, clamped at 0; at or below that line
         * it is set to 0, and drawObjects removes the object on the next frame. The return value
         * is always 0.
         */
        private int updateAlpha() {
            if ((int) posY > fullHeight) {
                alpha -= fadeStep;
                if (alpha < 0) {
                    alpha = 0;
                }
                paint.setAlpha(alpha);
            } else if ((int) posY <= fullHeight) {
                alpha = 0;
                paint.setAlpha(alpha);
            }
            return 0;
        }


        public int getAlpha() {
            return alpha;
        }

        public int getFrameCount() {
            return frameCount;
        }
    }

    /**
     * Each pass draws one frame and then sleeps 10 ms, so the frame time is 10 ms plus the drawing
     * time.
     */
    @Override
    public void run() {
        while (running) {
            drawFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public interface playFullParticleAnimCallBack {
        void onAnimate(int anim);
    }
}
