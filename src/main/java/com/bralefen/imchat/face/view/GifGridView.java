/*
 * Turns a GridView into a press-and-drag picker: after startDrag, the view takes every touch event
 * itself and maps the finger to a cell with pointToPosition. Moving onto a new cell shifts
 * currentPosition into previousPosition and reports that cell's bounds through onDragMove. Lifting
 * the finger, or moving above the top edge, reports the pair through onDragChanged. dragging,
 * currentPosition and previousPosition are public state shared with the caller, and startDrag must
 * come first, since until then events get the normal GridView handling.
 */
package com.bralefen.imchat.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class GifGridView extends GridView {
    
    public GifGridView(Context context) {
        super(context);
    }
    
    public boolean dragging = false;
    private GifGridViewTouchMoveListener touchMoveListener = null;
    public int currentPosition = -1;
    public int previousPosition = -1;

    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchMoveListener(GifGridViewTouchMoveListener listener) {
        touchMoveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed here and never reaches super, so items and
        // scrolling don't react until ACTION_UP clears the flag.
        if (dragging) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Undoes the interception block that startDrag set on the parents, so they can
                // take gestures again.
                requestDisallowInterceptTouchEvent(false);

                if (touchMoveListener != null) {
                    touchMoveListener.onDragChanged(previousPosition, currentPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                int x = (int) ev.getX();
                int pos = pointToPosition(x, y);
                // 某一个条目的位置
                if (pos != INVALID_POSITION && pos >= 0) {
                    if (currentPosition != pos) {
                        if (previousPosition != currentPosition) {
                            previousPosition = currentPosition;
                        }
                        currentPosition = pos;

                        View view = getChildAt(currentPosition);
                        if (view != null) {
                            float x1 = view.getX();
                            float y1 = view.getY();

                            float w = view.getWidth();
                            float h = view.getHeight();

                            if (touchMoveListener != null) {
                                touchMoveListener.onDragMove(previousPosition, currentPosition, x1, y1, w, h);
                            }

                        }
                    }
                    //don't intercept the touch event while dragging
                    return true;
                }
                
                // A point above the grid's top edge gives INVALID_POSITION, which becomes
                // currentPosition; e.g. leaving cell 3 upward reports onDragChanged(3, -1).
                if (pos == INVALID_POSITION && y < 0) {
                    if (previousPosition != currentPosition) {
                        previousPosition = currentPosition;
                    }
                    currentPosition = pos;

                    if (touchMoveListener != null) {
                        touchMoveListener.onDragChanged(previousPosition, currentPosition);
                    }
                }
                
                break;
            default:
                break;
            }

            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void startDrag(int position) {
        dragging = true;

        currentPosition = position;
        // Stops parents from intercepting the moves that follow, so the drag gesture stays with
        // this grid.
        getParent().requestDisallowInterceptTouchEvent(true);

        
        if (position != -1) {
            currentPosition = position;
            View view = getChildAt(currentPosition);
            if (view != null) {
                float x1 = view.getX();
                float y1 = view.getY();

                float w = view.getWidth();
                float h = view.getHeight();

                if (touchMoveListener != null) {
                    // prePos is whatever previousPosition holds at this point, which is -1 before
                    // the first drag.
                    touchMoveListener.onDragMove(previousPosition, position, x1, y1, w, h);
                }
            }
        }
    }
}
