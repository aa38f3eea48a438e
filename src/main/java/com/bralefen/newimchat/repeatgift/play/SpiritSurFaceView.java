package com.bralefen.newimchat.repeatgift.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM chat's repeat-gift player: each gift icon added while a repeat send plays rises from the
 * bottom right corner and fades out. play() starts (or, for a local send, extends) the run;
 * clearSprites() ends it.
 */
public class SpiritSurFaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** How long a sprite rises, and how long a run lasts after its last play(). */
    static final long SPRITE_LIFE_MS = 1500L;

    private final List<Sprite> sprites = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long playingUntil;
    private boolean surfaceReady;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            if (isAnimating()) {
                postOnAnimation(this);
            }
        }
    };

    public SpiritSurFaceView(Context context) {
        super(context);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /** True while the run started by play() lasts or a sprite is still rising. */
    public boolean isAnimating() {
        long now = SystemClock.uptimeMillis();
        synchronized (sprites) {
            return now < playingUntil || !sprites.isEmpty();
        }
    }

    /** Starts a run; a local send during a run extends it. */
    public void play(boolean fromLocal) {
        long now = SystemClock.uptimeMillis();
        if (!fromLocal && now < playingUntil) {
            return;
        }
        playingUntil = now + SPRITE_LIFE_MS;
        removeCallbacks(frame);
        post(frame);
    }

    /** Adds count sprites of the icon, each starting a little after the one before. */
    public void addSprite(int count, Bitmap icon) {
        if (icon == null || count <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        synchronized (sprites) {
            for (int i = 0; i < count; i++) {
                sprites.add(new Sprite(icon, now + i * 120L));
            }
        }
        if (now >= playingUntil) {
            play(true);
        }
    }

    public void clearSprites() {
        synchronized (sprites) {
            sprites.clear();
        }
        playingUntil = 0;
        removeCallbacks(frame);
        drawFrame();
    }


    private void drawFrame() {
        long now = SystemClock.uptimeMillis();
        synchronized (sprites) {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                if (now - sprites.get(i).start > SPRITE_LIFE_MS) {
                    sprites.remove(i);
                }
            }
        }
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            synchronized (sprites) {
                for (Sprite sprite : sprites) {
                    if (now < sprite.start) {
                        continue;
                    }
                    float t = Math.max(0f, (now - sprite.start) / (float) SPRITE_LIFE_MS);
                    float x = getWidth() - sprite.icon.getWidth() * 1.5f;
                    float y = (getHeight() - sprite.icon.getHeight()) * (1f - t * 0.6f);
                    paint.setAlpha((int) (255 * (1f - t)));
                    canvas.drawBitmap(sprite.icon, x, y, paint);
                }
            }
        } finally {
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private static final class Sprite {
        final Bitmap icon;
        final long start;

        Sprite(Bitmap icon, long start) {
            this.icon = icon;
            this.start = start;
        }
    }
}
