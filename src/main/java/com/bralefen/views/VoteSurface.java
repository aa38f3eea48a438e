package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.bralefen.detail.refactor.livefeature.gift.VoteSurfaceDelegate;

/**
 * The live room's praise layer: every praise sends a heart (or a gift/backpack icon, starting above
 * the view that was tapped) floating up from the bottom right with a sway, growing in and fading
 * out at the top. It also plays the full-screen particle burst of a big gift, during which
 * {@link #fullParticlePlaying} is true, and tells its callback when the burst is over. Drawing runs
 * on a pool thread while there is something to draw.
 */
public class VoteSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable, VoteSurfaceDelegate {
    /** Told when the user taps the layer while a red packet rain is on. */
    public interface PraiseShowListener {
        void onHongbaoRain(String fromHbRain);
    }

    /** Told when a full-screen particle animation has ended. */
    public interface playFullParticleAnimCallBack {
        void onFullParticleAnimEnd();
    }

    private static final int MAX_PRAISES = 20;
    private static final int FULL_PARTICLES = 60;
    private static final int FULL_PARTICLE_FRAMES = 120;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /** Whether praises are shown at all (setVoteVisible). */
    public boolean visible = true;
    /** Set while a red packet rain covers the room: a tap on the layer then opens the rain. */
    public boolean redPacketRainShowing = false;
    /** Whether taps on the layer are taken. */
    public boolean touchEnabled = true;
    /** True while a full-screen particle animation plays. */
    public boolean fullParticlePlaying = false;

    private final List<FloatObj> floats = Collections.synchronizedList(new ArrayList<FloatObj>());
    private final List<Particle> particles = Collections.synchronizedList(new ArrayList<Particle>());
    private final Random random = new Random();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PraiseShowListener praiseShowListener;
    private playFullParticleAnimCallBack fullParticleCallBack;
    private Bitmap heart;
    private boolean surfaceReady;
    private volatile boolean running;
    private final Object threadLock = new Object();
    private Future<?> runFuture;
    private int particleFrames;
    private int bottomMargin;
    private int rightMargin;

    public VoteSurface(Context context) {
        this(context, null);
    }

    public VoteSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        bottomMargin = DisplayUtils.dip2px(60);
        rightMargin = DisplayUtils.dip2px(48);
        heart = makeHeart(DisplayUtils.dip2px(28), Color.rgb(255, 77, 109));
    }

    public void setPraiseShowListener(PraiseShowListener listener) {
        praiseShowListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return fullParticlePlaying;
    }

    @Override
    public void setPlayFullParticleAnimCallBack(playFullParticleAnimCallBack callBack) {
        setFullParticleAnimCallBack(callBack);
    }

    public void setFullParticleAnimCallBack(playFullParticleAnimCallBack callBack) {
        fullParticleCallBack = callBack;
    }

    /** 1 while a red packet rain is showing (a tap opens it), else 0. */
    public int touchMode() {
        return redPacketRainShowing ? 1 : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchEnabled && touchMode() == 1
                && praiseShowListener != null) {
            praiseShowListener.onHongbaoRain("hb_rain");
            return true;
        }
        return false;
    }

    /** Shows or hides the praises; hiding drops the ones in the air. */
    public void setVoteVisible(boolean show) {
        visible = show;
        if (!show) {
            floats.clear();
        }
    }

    public void setPraiseShown(boolean show) {
        setVoteVisible(show);
    }

    /** One heart floats up. */
    public void playPraise() {
        addFloat(heart, -1);
    }

    /** The gift's icon floats up from above [anchor]. */
    public void showGiftIcon(String icon, View anchor) {
        loadAndFloat(icon, anchor);
    }

    public void showBackpackIcon(String icon, View anchor) {
        loadAndFloat(icon, anchor);
    }

    public void playGiftAnim(String icon, View anchor) {
        loadAndFloat(icon, anchor);
    }

    public void playBackpackAnim(String icon, View anchor) {
        loadAndFloat(icon, anchor);
    }

    /**
     * Bursts [bitmap] into particles over the whole layer; [fullScreenType] 1 spreads them from the
     * centre, any other type lets them fall from the top. The callback hears of the end.
     */
    public void playFullParticleAnim(Bitmap bitmap, int fullScreenType) {
        if (bitmap == null || bitmap.isRecycled()) {
            notifyParticleEnd();
            return;
        }
        int w = getWidth() > 0 ? getWidth() : DisplayUtils.getScreenWidth();
        int h = getHeight() > 0 ? getHeight() : DisplayUtils.getScreenHeight();
        synchronized (particles) {
            particles.clear();
            for (int i = 0; i < FULL_PARTICLES; i++) {
                particles.add(new Particle(bitmap, w, h, fullScreenType == 1));
            }
        }
        particleFrames = 0;
        fullParticlePlaying = true;
        ensureThread();
    }

    /** Drops what is in the air and ends a particle animation. */
    public void reset() {
        floats.clear();
        boolean wasPlaying = fullParticlePlaying;
        particles.clear();
        fullParticlePlaying = false;
        if (wasPlaying) {
            notifyParticleEnd();
        }
    }

    public void stopDrawing() {
        running = false;
        if (runFuture != null) {
            runFuture.cancel(true);
            runFuture = null;
        }
    }

    public void release() {
        stopDrawing();
        floats.clear();
        particles.clear();
        fullParticlePlaying = false;
        praiseShowListener = null;
        fullParticleCallBack = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            floats.clear();
        }
    }

    private void loadAndFloat(String icon, View anchor) {
        final int startX = anchorX(anchor);
        if (TextUtils.isEmpty(icon)) {
            addFloat(heart, startX);
            return;
        }
        int size = DisplayUtils.dip2px(32);
        try {
            Glide.with(getContext()).asBitmap().load(icon).override(size, size)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            addFloat(resource, startX);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            addFloat(heart, startX);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (IllegalArgumentException e) {
            // The activity is gone: nothing to show.
        }
    }

    /** The x of [anchor]'s centre in this layer, or -1 for the default start. */
    private int anchorX(View anchor) {
        if (anchor == null) {
            return -1;
        }
        int[] a = new int[2];
        int[] me = new int[2];
        anchor.getLocationOnScreen(a);
        getLocationOnScreen(me);
        return a[0] - me[0] + anchor.getWidth() / 2;
    }

    void addFloat(Bitmap bitmap, int startX) {
        if (bitmap == null || !visible || getVisibility() != View.VISIBLE) {
            return;
        }
        if (floats.size() >= MAX_PRAISES) {
            return;
        }
        int w = getWidth() > 0 ? getWidth() : DisplayUtils.getScreenWidth();
        int h = getHeight() > 0 ? getHeight() : DisplayUtils.getScreenHeight();
        int x = startX >= 0 ? startX : w - rightMargin;
        floats.add(new FloatObj(bitmap, x, h - bottomMargin, w));
        ensureThread();
    }

    /** Number of praises in the air. */
    int floatingCount() {
        return floats.size();
    }

    private void ensureThread() {
        synchronized (threadLock) {
            if (!running || runFuture == null || runFuture.isDone()) {
                running = true;
                runFuture = EXECUTOR.submit(this);
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            drawFrame();
            synchronized (threadLock) {
                if (floats.isEmpty() && particles.isEmpty()) {
                    running = false;
                    return;
                }
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void drawFrame() {
        stepParticles();
        if (!surfaceReady) {
            stepFloats(null);
            return;
        }
        SurfaceHolder holder = getHolder();
        synchronized (this) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    stepFloats(canvas);
                    drawParticles(canvas);
                }
            } catch (Exception e) {
                // The surface went away during the frame.
            } finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private void stepFloats(Canvas canvas) {
        synchronized (floats) {
            for (int i = floats.size() - 1; i >= 0; i--) {
                FloatObj f = floats.get(i);
                if (!f.step()) {
                    floats.remove(i);
                } else if (canvas != null) {
                    canvas.drawBitmap(f.bitmap, f.src, f.dst, f.paint);
                }
            }
        }
    }

    private void stepParticles() {
        if (!fullParticlePlaying) {
            return;
        }
        particleFrames++;
        synchronized (particles) {
            for (Particle p : particles) {
                p.step();
            }
        }
        if (particleFrames >= FULL_PARTICLE_FRAMES) {
            particles.clear();
            fullParticlePlaying = false;
            notifyParticleEnd();
        }
    }

    private void drawParticles(Canvas canvas) {
        synchronized (particles) {
            for (Particle p : particles) {
                p.paint.setAlpha(Math.max(0, 255 - 255 * particleFrames / FULL_PARTICLE_FRAMES));
                canvas.drawBitmap(p.bitmap, p.src, p.dst(), p.paint);
            }
        }
    }

    private void notifyParticleEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fullParticleCallBack != null) {
                    fullParticleCallBack.onFullParticleAnimEnd();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        synchronized (this) {
            surfaceReady = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDrawing();
    }

    /** A heart of [size] px in [color]. */
    static Bitmap makeHeart(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        float s = size;
        Path path = new Path();
        path.moveTo(s / 2, s * 0.9f);
        path.cubicTo(s * 0.05f, s * 0.55f, s * 0.1f, s * 0.1f, s / 2, s * 0.3f);
        path.cubicTo(s * 0.9f, s * 0.1f, s * 0.95f, s * 0.55f, s / 2, s * 0.9f);
        path.close();
        c.drawPath(path, p);
        return b;
    }

    /** A praise rising from its start with a sway; grows in over 12 frames, fades over the top third. */
    private final class FloatObj {
        final Bitmap bitmap;
        final Rect src;
        final RectF dst = new RectF();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float startY;
        final int width;
        float x;
        float y;
        float sway;
        float speed;
        int frame;

        FloatObj(Bitmap bitmap, int x, int y, int width) {
            this.bitmap = bitmap;
            this.src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.x = x;
            this.y = y;
            this.startY = y;
            this.width = width;
            this.sway = random.nextFloat() * 4 - 2;
            this.speed = 4 + random.nextFloat() * 3;
        }

        /** Moves one frame; false once it has left the top or faded out. */
        boolean step() {
            frame++;
            y -= speed;
            x += sway;
            if (x < bitmap.getWidth() || x > width - bitmap.getWidth() / 2f) {
                sway = -sway;
            }
            if (y <= 0) {
                return false;
            }
            float grow = Math.min(1f, frame / 12f);
            float hw = bitmap.getWidth() * grow / 2f;
            float hh = bitmap.getHeight() * grow / 2f;
            dst.set(x - hw, y - hh, x + hw, y + hh);
            float fadeFrom = startY / 3f;
            int alpha = y < fadeFrom ? (int) (255 * y / fadeFrom) : 255;
            paint.setAlpha(alpha);
            return alpha > 0;
        }
    }

    /** One piece of a full-screen burst. */
    private final class Particle {
        final Bitmap bitmap;
        final Rect src;
        final RectF dst = new RectF();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float size;
        float x;
        float y;
        final float vx;
        final float vy;

        Particle(Bitmap bitmap, int w, int h, boolean fromCentre) {
            this.bitmap = bitmap;
            this.src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.size = DisplayUtils.dip2px(16 + random.nextInt(24));
            if (fromCentre) {
                x = w / 2f;
                y = h / 2f;
                double angle = random.nextDouble() * Math.PI * 2;
                float v = 4 + random.nextFloat() * 8;
                vx = (float) Math.cos(angle) * v;
                vy = (float) Math.sin(angle) * v;
            } else {
                x = random.nextInt(Math.max(1, w));
                y = -random.nextInt(Math.max(1, h / 2));
                vx = random.nextFloat() * 2 - 1;
                vy = 6 + random.nextFloat() * 6;
            }
        }

        void step() {
            x += vx;
            y += vy;
        }

        RectF dst() {
            dst.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
            return dst;
        }
    }
}
