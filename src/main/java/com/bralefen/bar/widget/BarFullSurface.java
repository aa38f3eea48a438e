/*
 * Draws a burst of bitmap particles on a transparent surface stacked above the window, redrawn by
 * a background loop that pauses 10 ms between frames. startFullAnim hands off to
 * startParticleAnim, which adds up to eighteen BarParticle objects in three staggered rows to a
 * shared list, records a start time and makes sure the loop is submitted through JobWorker. Each
 * frame clears the canvas, advances and draws every particle, and drops those whose advance
 * returns false. When the list runs empty, or the surface is no longer ready, the flags are reset
 * and the listener receives the stored style through onAnimFinished. The list is guarded by
 * synchronizing on the view itself, since the loop and the callers that add particles share it.
 */
package com.bralefen.bar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bralefen.bar.bean.BarParticle;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

public class BarFullSurface extends SurfaceView implements SurfaceHolder.Callback, WeakHandler.IHandler, Runnable {

    /**
     * Together with drawingParticles this keeps the loop alive. It is cleared by stopWorker,
     * surfaceDestroyed and onDetachedFromWindow.
     */
    private boolean running;
    public int screenWidth;
    public int screenHeight;
    public boolean fullAnimPlaying = false;
    /**
     * Duration in milliseconds that startFullAnim passes to startParticleAnim.
     */
    public static final int PARTICLE_ANIM_DURATION = 6000;

    /**
     * Set when particles are added and reset to 0 once more than animDuration ms have passed. Only
     * while it is 0 can an empty list clear particlesStarted.
     */
    private long animStartTime;
    private long animDuration;

    private Random random = new Random();
    /**
     * Future of the submitted loop. startWorker checks it so it does not run a second loop, and
     * onDetachedFromWindow cancels it and sets it to null.
     */
    private Future ioTask;
    private long lastTick = 0;

    /**
     * Set by surfaceCreated and by onVisibilityChanged. While it is false, each frame ends any
     * animation in progress instead of drawing.
     */
    private boolean surfaceReady = false;
    private int topOffset = 0;
    /**
     * leftMargin, bottomLimit and startOffset are read only by PathObj, which uses them to place
     * its path.
     */
    private int leftMargin = 0;
    private int bottomLimit = 0;
    private int startOffset = 0;
    private int particleGap = 0;
    private int particleSpacing = 0;
    /**
     * Sets the heights of the three particle rows above the view's top edge.
     */
    private int launchDistance = 0;
    public boolean praiseShow = true;
    private WeakHandler handler = new WeakHandler(this);
    private boolean fullWidth = false;
    private int animStyle = 0;
    playFullBarParticleAnimCallBack animCallBack = null;

    /**
     * Keeps startParticleAnim from adding another set of rows while one is already active.
     */
    private boolean particlesStarted = false;

    public BarFullSurface(Context context) {
        super(context);
        initView();
    }

    public BarFullSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BarFullSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        getHolder().addCallback(this);
        // A translucent format with setZOrderOnTop lets the CLEAR fill in drawFrame leave the
        // window underneath visible.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        leftMargin = DisplayUtils.dpToPx(190.0f);
        bottomLimit = DisplayUtils.dpToPx(150.0f);
        startOffset = DisplayUtils.dpToPx(16.0f);
        // Read once here. setFullWidth refreshes it, and it sets the column width for later
        // particles.
        screenWidth = DisplayUtils.getScreenWidth();
        launchDistance = DisplayUtils.dpToPx(350.0f);
        topOffset = DisplayUtils.dpToPx(52.0f);
        setFocusable(true);
        setZOrderOnTop(true);
        // The loop starts here, before the surface exists. Until surfaceCreated, each pass only
        // ends an animation that is in progress.
        startWorker();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE makes the next loop pass end the running animation.
        // Becoming visible allows drawing again.
        if (visibility != View.VISIBLE) {
            surfaceReady = false;
        } else {
            surfaceReady = true;
        }
    }

    /**
     * Called on every loop pass. When the surface is not ready, stopAnimation runs only if some
     * animation flag is still set, so the listener is not called again on each idle pass.
     */
    public void drawFrame() {
        if (!surfaceReady) {
            if (fullAnimPlaying || drawingParticles || particlesStarted) {
                stopAnimation();
            }
            return;
        }

        SurfaceHolder holder = getHolder();
        // Holding the view's monitor during lock, draw and post keeps startParticleAnim and
        // stopAnimation from changing the list in the middle of a frame.
        synchronized (this) {
            if (holder != null) {
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // CLEAR resets colour and alpha on every pixel, so particles from the
                        // previous frame leave no trail.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        if (drawingParticles) {
                            drawParticles(canvas);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (holder != null) {
                        // A canvas is posted only if lockCanvas returned one. Exceptions from
                        // locking, drawing or posting are swallowed, so a failed frame is simply
                        // skipped.
                        if (canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     * Clears the list under the lock, resets all three flags and then reports the style from the
     * last startFullAnim. The callback runs on whichever thread calls drawFrame, normally the loop
     * thread.
     */
    private void stopAnimation() {
        synchronized (this) {
            particles.clear();
        }
        drawingParticles = false;
        fullAnimPlaying = false;
        particlesStarted = false;
        if (animCallBack != null) {
            animCallBack.onAnimFinished(animStyle);
        }
    }


    /**
     * Runs only while drawingParticles is set. An empty list at entry resets the flags and reports
     * the finish once; drawingParticles then becomes false, so later frames skip this method.
     */
    public void drawParticles(Canvas canvas) {
        int count = particles.size();
        if (count <= 0) {
            drawingParticles = false;
            fullAnimPlaying = false;
            particlesStarted = false;
            if (animCallBack != null) {
                animCallBack.onAnimFinished(animStyle);
            }
        }

        // Elapsed time is compared strictly. With a start at 1000 and a duration of 6000, the time
        // is cleared at 7001. The particles themselves keep running until their own advance ends
        // them.
        if (animStartTime > 0 && animDuration < System.currentTimeMillis() - animStartTime) {
            animStartTime = 0;
        }

        if (animStartTime <= 0) {
            if (particlesStarted && particles.size() == 0) {
                particlesStarted = false;
            }
        }

        // Iterates by index because items are removed in place. Given [a, b, c] with a finished, a
        // is removed at index 0, i goes back to -1 and then to 0, so b is not skipped.
        for (int i = 0; i < particles.size(); i++) {
            try {
                BarParticle particle = particles.get(i);
                if (particle.advance()) {
                    particle.draw(canvas);
                } else {
                    particles.remove(i);
                    i--;
                    particle.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A particle that throws is dropped without recycle, so one bad item cannot stop
                // the rest of the frame.
                particles.remove(i);
                i--;
            }
        }
    }

    public void setPraiseShow(boolean show) {
        praiseShow = show;
    }


    /**
     * Ignored while an animation is playing. drawingParticles is set after the rows are added, and
     * it keeps the loop running even after stopWorker.
     */
    public void startFullAnim(Bitmap animBitmap, int style) {
        if (!fullAnimPlaying) {
            fullAnimPlaying = true;
            animStyle = style;
            startParticleAnim(animBitmap, PARTICLE_ANIM_DURATION);
            drawingParticles = true;
        }
    }

    public void setonFullScreenAnimListener(playFullBarParticleAnimCallBack listener) {
        animCallBack = listener;
    }

    // Submits the draw loop unless a live task is already running
    private void startWorker() {
        try {
            // Both branches submit only when no live future exists. The second branch covers the
            // case where running is still true but the earlier task has already finished or been
            // cancelled.
            if (!running) {
                running = true;
                if (ioTask == null || ioTask.isCancelled() || ioTask.isDone()) {
                    ioTask = JobWorker.submit_IO(this);
                }
            } else if (ioTask == null || ioTask.isCancelled() || ioTask.isDone()) {
                running = true;
                ioTask = JobWorker.submit_IO(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Mirrors the requested visibility into praiseShow.
        if (visibility == View.VISIBLE) {
            setPraiseShow(true);
        } else {
            setPraiseShow(false);
        }
    }

    public void stopWorker() {
        // Only clears the flag. The task is not cancelled, and the loop keeps drawing until
        // drawingParticles is false as well.
        running = false;
    }

    public void release() {
        stopWorker();
        // Dropping the listener means no onAnimFinished call is made after release.
        animCallBack = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // Draw loop, keeps going until stopped and no particles remain to draw
    @Override
    public void run() {
        while (running || drawingParticles) {
            drawFrame();

            try {
                // An interrupt, for example from cancel(true) on detach, is only printed. The loop
                // ends only when both flags are false.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taking the lock lets a frame in progress finish first. The next pass then sees
        // surfaceReady as false, stops the animation and leaves the loop.
        synchronized (this) {
            running = false;
            surfaceReady = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void restart() {
        // Submits the loop again after stopWorker, surfaceDestroyed or detach cleared it.
        startWorker();
    }

    public void setFullWidth(boolean full) {
        fullWidth = full;
        // Reloads the width from the current display metrics. New particle columns and PathObj
        // bounds use the new value.
        screenWidth = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        try {
            if (ioTask != null) {
                // cancel(true) interrupts the loop thread if it is running. Nulling the future
                // makes the next startWorker submit a new task.
                ioTask.cancel(true);
                ioTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BarParticle createParticle(Bitmap animBitmap, float curLeft, float heightUp, float scale,
                                       float speedX, float speedY, float alpha) {
        // Each particle gets the current screenWidth and the screen height as its bounds.
        BarParticle particle = new BarParticle(animBitmap, screenWidth, DisplayUtils.getScreenHeight());
        particle.init(curLeft, heightUp, scale, speedX, speedY, alpha);
        return particle;
    }

    public interface playFullBarParticleAnimCallBack {
        void onAnimFinished(int animStyle);
    }

    private final List<BarParticle> particles = new ArrayList<BarParticle>();
    public boolean drawingParticles = false;

    public void startParticleAnim(Bitmap animBitmap, long duration) {

        if (particlesStarted) {
            return;
        }
        particlesStarted = true;

        animDuration = duration;

        animBitmap.getWidth();
        // Six columns across the screen. At 1080 px each column is 180 px wide, and particle i
        // starts at 180 × i plus up to 9 px of jitter in the first row or 4 px in the others.
        float animW = this.screenWidth * 1.0f / 6;

        DisplayUtils.dpToPx(10.0f);
        final float MIN_SPEED = DisplayUtils.dpToPx(1.5f);
        final float SPEED_RANGE = DisplayUtils.dpToPx(2.5f);
        final float MIN_SPEED_Y = DisplayUtils.dpToPx(5.0f);
        final float MAX_SPEED_Y = DisplayUtils.dpToPx(6.0f);

        float curLeft, curTop;
        float scale, alpha;
        float speed, speedY;

        // Three rows of six particles, each row starting at a different height above the view
        curTop = -launchDistance;
        for (int i = 0; i < 6; i++) {
            // nextDouble × 1.5 lies in [0, 1.5). Clamping to 1.2 leaves scale in [1.2, 1.5), so
            // most draws become exactly 1.2.
            scale = (float) random.nextDouble() * 1.5f;
            scale = scale < 1.2f ? 1.2f : scale;

            // In dp, the horizontal speed ranges from just above -1 up to 1.5, so it can point
            // either way. An exact zero is replaced by MIN_SPEED.
            speed = MIN_SPEED - random.nextFloat() * SPEED_RANGE;
            speed = speed == 0 ? MIN_SPEED : speed;
            alpha = random.nextFloat() * 1.0f;

            // The first column drops a particle with negative speed, so a row can hold five
            // particles instead of six.
            if (i == 0 && speed < 0) {
                continue;
            }

            // Vertical speed is uniform in [5, 6) dp.
            speedY = random.nextFloat() * (MAX_SPEED_Y - MIN_SPEED_Y) + MIN_SPEED_Y;

            curLeft = animW * 1 * i + random.nextInt(10);

            BarParticle particle = createParticle(animBitmap, curLeft, curTop - random.nextInt(10), scale, speed,
                    speedY, alpha);
            synchronized (this) {
                particles.add(particle);
            }
        }

        // Rows start at -1.0, -0.3 and -0.6 of launchDistance. With 350 dp that is -350, -105 and
        // -210 dp, and each start also gets a small random extra lift.
        curTop = -launchDistance * 0.3f;
        for (int i = 0; i < 6; i++) {
            scale = (float) random.nextDouble() * 1.5f;
            scale = scale < 1.2f ? 1.2f : scale;

            speed = MIN_SPEED - random.nextFloat() * SPEED_RANGE;
            speed = speed == 0 ? MIN_SPEED : speed;

            if (i == 0 && speed < 0) {
                continue;
            }

            alpha = random.nextFloat() * 1.0f;
            speedY = random.nextFloat() * (MAX_SPEED_Y - MIN_SPEED_Y) + MIN_SPEED_Y;

            curLeft = animW * 1 * i + random.nextInt(5);

            BarParticle particle = createParticle(animBitmap, curLeft, curTop - random.nextInt(5), scale, speed,
                    speedY, alpha);
            synchronized (this) {
                particles.add(particle);
            }
        }

        curTop = -launchDistance * 0.6f;
        for (int i = 0; i < 6; i++) {
            scale = (float) random.nextDouble() * 1.5f;
            scale = scale < 1.2f ? 1.2f : scale;

            speed = MIN_SPEED - random.nextFloat() * SPEED_RANGE;
            speed = speed == 0 ? MIN_SPEED : speed;

            if (i == 0 && speed < 0) {
                continue;
            }

            alpha = random.nextFloat() * 1.0f;
            speedY = random.nextFloat() * (MAX_SPEED_Y - MIN_SPEED_Y) + MIN_SPEED_Y;

            curLeft = animW * 1 * i + random.nextInt(5);

            BarParticle particle = createParticle(animBitmap, curLeft, curTop - random.nextInt(5), scale, speed,
                    speedY, alpha);
            synchronized (this) {
                particles.add(particle);
            }
        }

        Log.d("wzt-anim", "start partical anim, mActiveBarParticles size:"
                + particles.size() + ", width:"
                + this.screenWidth + ", itemWidth:" + (float) (1.0f * this.screenWidth / 6));
        // The start time is recorded after all rows are added. startWorker then makes sure a loop
        // is running to draw them.
        this.animStartTime = System.currentTimeMillis();
        startWorker();
    }

    /**
     * A sprite that rises from startY toward floorY, swaying between horizontal bounds, growing
     * over its first frames and fading as it climbs.
     */
    public class PathObj {
        private int moveCounter;
        private int swayInterval;
        private float velocityX;
        private float acceleration = 0.5f;
        private float speed;
        private int maxSpeed = 3;
        private Bitmap bitmap;
        private float posY;
        private float posX;
        private int startX = 0;
        private int startY = 0;

        private int bitmapHeight;
        private int halfWidth;
        private int floorY = 0;
        private int leftBound;
        private int rightBound;
        private Rect srcRect;
        private Rect dstRect;
        private Paint paint;
        private int frame;
        private int growFrames = 16;
        private int alpha = 255;
        private int alphaStep = 2;

        public PathObj(int width, int height, Bitmap bitmap) {
            this.bitmap = bitmap;

            int w = bitmap.getWidth(), h = bitmap.getHeight();
            this.bitmapHeight = h;
            this.halfWidth = w / 2;

            startX = width / 2;
            // X values are shifted right by screenWidth - leftMargin. With 1080 px, 190 dp = 570
            // px and width 300, startX = 150 + 510 + startOffset.
            startX += (screenWidth - leftMargin);

            startX += startOffset;
            startY = height;
            floorY = bottomLimit;

            leftBound = halfWidth;
            leftBound += (screenWidth - leftMargin);

            rightBound = width - halfWidth;
            rightBound += (screenWidth - leftMargin);

            // Starting sideways step is one of 2, 1, 0 or -1. swayInterval is 30–59 steps.
            velocityX = 2 - random.nextInt(4);
            swayInterval = random.nextInt(30) + 30;

            posY = startY;
            posX = startX;

            srcRect = new Rect(0, 0, w, h);
            dstRect = new Rect(0, 0, halfWidth, h / 2);
            paint = new Paint();
            paint.setAntiAlias(true);

            speed = random.nextFloat();
            // Every branch here sets maxSpeed and alphaStep to 2. Heights above 600 keep maxSpeed
            // 3.
            if (height <= 600) {
                if (height > 500) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else if (height > 350) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else if (height > 300) {
                    maxSpeed = 2;
                    alphaStep = 2;
                } else {
                    maxSpeed = 2;
                    alphaStep = 2;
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

        // Moves one step up with sideways sway; returns null once the floor is reached
        public Rect advance() {
            // Speed grows by 0.5 per step only while it is below maxSpeed, so it settles in
            // [maxSpeed, maxSpeed + 0.5). For example, 2.8 becomes 3.3 when the cap is 3.
            posY -= speed;
            if (speed < maxSpeed) {
                speed += acceleration;
            }

            // Reaching floorY clamps the position and returns null, which marks the end of the
            // path.
            if (posY < floorY) {
                posY = floorY;
                return null;
            }

            posX += velocityX;

            // Outside the bounds the direction flips. Otherwise, after swayInterval steps it is
            // re-randomized in (-1, 1] and the counter restarts.
            if (posX > rightBound || posX < leftBound) {
                velocityX = -velocityX;
            } else if (moveCounter > swayInterval) {
                velocityX = 1.0f - random.nextFloat() * 2.0f;
                moveCounter = 0;
            }
            moveCounter++;

            // For the first 16 frames the size scales by frame / 16. At frame 8 the rectangle is
            // half width and half height, with its bottom pinned at posY.
            if (frame < growFrames) {
                float alpha = (float) frame / growFrames;
                dstRect.left = (int) (posX - halfWidth * alpha);
                dstRect.right = (int) (posX + halfWidth * alpha);
                dstRect.top = (int) (posY - bitmapHeight * alpha);
                dstRect.bottom = (int) posY;
            } else {
                dstRect.left = (int) (posX - halfWidth);
                dstRect.right = (int) (posX + halfWidth);
                dstRect.top = (int) (posY - bitmapHeight);
                dstRect.bottom = (int) posY;
            }

            frame++;

            updateAlpha();
            return dstRect;
        }

        /**
         * Above bitmapHeight the alpha drops by alphaStep from 255, reaching 0 after 128 steps of
         * 2. At or below bitmapHeight it becomes 0 at once. The return value is always 0.
         */
        private int updateAlpha() {
            int height = (int) posY;
            if (height > bitmapHeight) {
                alpha -= alphaStep;
                if (alpha < 0) {
                    alpha = 0;
                }
                paint.setAlpha(alpha);
            } else if (height <= bitmapHeight) {
                alpha = 0;
                paint.setAlpha(alpha);
            }
            return 0;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getFrame() {
            return frame;
        }
    }

}
