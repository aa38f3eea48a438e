package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circle in the middle of the AR camera that the packet is caught in: shown while the user
 * searches (red), highlighted while a packet is in it (gold), idle once the packet may be taken
 * (a filled gold disc to tap), hidden outside AR mode.
 */
public class ARRedPacketCircleView extends View {
    static final int STATE_HIDDEN = 0;
    static final int STATE_SEARCHING = 1;
    static final int STATE_IDLE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int state = STATE_HIDDEN;
    boolean highlighted;

    public ARRedPacketCircleView(Context context) {
        this(context, null);
    }

    public ARRedPacketCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    public void showRedPacket() {
        state = STATE_SEARCHING;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void showIdleState() {
        state = STATE_IDLE;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideRedPacket() {
        state = STATE_HIDDEN;
        highlighted = false;
        setVisibility(GONE);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        if (state == STATE_HIDDEN || r <= 0) {
            return;
        }
        paint.setColor(highlighted || state == STATE_IDLE ? 0xFFFFC107 : 0xFFE53935);
        paint.setStyle(state == STATE_IDLE ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
