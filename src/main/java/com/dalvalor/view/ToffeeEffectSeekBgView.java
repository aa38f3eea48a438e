package com.dalvalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws, behind the editor's seek bar, the spans of the video that effects were laid over: each
 * action from its start to its end (milliseconds of the duration) in its effect's colour.
 */
public class ToffeeEffectSeekBgView extends View {

    /** One effect laid over the video from start to end (ms), in its colour. Saved with a draft. */
    public static class Action implements Serializable {
        public int start;
        public int end;
        public int color;

        public Action(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    private final Paint paint = new Paint();
    private final List<Action> actions = new ArrayList<>();
    private int duration;

    public ToffeeEffectSeekBgView(Context context) {
        this(context, null);
    }

    public ToffeeEffectSeekBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    /** The actions drawn; the list is kept, so later changes to its actions show on the next draw. */
    public List<Action> getActions() {
        return actions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0) {
            return;
        }
        float scale = (float) getWidth() / duration;
        for (Action action : actions) {
            paint.setColor(action.color);
            float from = Math.min(action.start, action.end) * scale;
            float to = Math.max(action.start, action.end) * scale;
            canvas.drawRect(from, 0, to, getHeight(), paint);
        }
    }
}
