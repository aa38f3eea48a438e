package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a tap starts a recording (when the listener accepts it), a tap while
 * recording stops it; the ring fills with the recording's share of its longest time.
 */
public class VideoRecordButton extends View {

    public interface OnEventListener {
        /** Whether the recording may start. */
        boolean onStartRecord(boolean capturePhoto, boolean longPress);

        void onShowTip(int hintResId);

        /** Whether the stop was taken. */
        boolean onStopRecord(boolean singleTap, boolean capturePhoto);

        void onTouchChanged(boolean capturePhoto);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private OnEventListener listener;
    private boolean recordEnabled;
    private boolean recording;
    private boolean touching;
    private boolean showing;
    private int minDuration;
    private float progress;

    public VideoRecordButton(Context context) {
        this(context, null);
    }

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> onTap());
    }

    private void onTap() {
        if (!recordEnabled || listener == null) {
            return;
        }
        listener.onTouchChanged(false);
        if (!recording) {
            if (listener.onStartRecord(false, false)) {
                setRecording(true);
            }
        } else if (listener.onStopRecord(true, false)) {
            setRecording(false);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    /** The shortest recording in ms. */
    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** The ring's fill, 0..1; animate is how the change shows (it is drawn at once). */
    public void setProgress(float progress, boolean animate) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void reset() {
        recording = false;
        touching = false;
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.RED);
        canvas.drawArc(ring, -90f, progress * 360f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        float inner = recording ? size / 4f : size / 3f;
        canvas.drawCircle(size / 2f, size / 2f, inner, paint);
    }
}
