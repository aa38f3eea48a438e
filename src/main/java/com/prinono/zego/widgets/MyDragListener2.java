package com.prinono.zego.widgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that lets the user drag the view it is set on: the view follows the finger by
 * translation. A touch that does not move is handed on, so the view's click still works.
 */
public class MyDragListener2 implements View.OnTouchListener {

    private float lastX;
    private float lastY;
    private boolean moved;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                if (dx != 0 || dy != 0) {
                    if (!moved) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    moved = true;
                    v.setTranslationX(v.getTranslationX() + dx);
                    v.setTranslationY(v.getTranslationY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                return true;
            default:
                return moved;
        }
    }
}
