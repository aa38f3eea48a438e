package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A layout the finger draws on: each move of the finger is told to the listener (its position, and whether it moved). */
public class ToffeeCustomDragLinearLayout extends LinearLayout {

    public interface OnPositionChangeListener {
        void onPositionChanged(float x, float y, boolean changed);
    }

    private OnPositionChangeListener listener;
    private float lastX;
    private float lastY;

    public ToffeeCustomDragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && listener != null) {
            boolean changed = event.getX() != lastX || event.getY() != lastY;
            lastX = event.getX();
            lastY = event.getY();
            listener.onPositionChanged(lastX, lastY, changed);
        }
        return true;
    }
}
